// Stand-in for the Android-PickerView library (not served here): the items a WheelView shows, from
// a list (each shown by its toString()).
package pickeradapter;

import java.util.List;

public class ArrayWheelAdapter<T> {
    public final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int index) {
        return items.get(index);
    }
}
