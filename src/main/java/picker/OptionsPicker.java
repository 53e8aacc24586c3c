/*
 * Holds the shared state of a picker with up to three linked wheels: the item lists for each
 * level, the wheels looked up from the given view, and the listeners that the two change listeners
 * read and call.
 */
package picker;

import android.view.View;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.contrarywind.view.WheelView;
import wheellistener.WheelSelectListener;

import java.util.List;

public class OptionsPicker<T> {
    public WheelSelectListener changeListener;
    public List<T> options1Items;
    public List<List<T>> options2Items;
    /**
     * Indexed by first then second position; null means the picker has at most two levels.
     */
    public List<List<List<T>>> options3Items;
    public WheelView wheelView1;
    public WheelView wheelView2;
    public WheelView wheelView3;
    public OnOptionsSelectChangeListener selectListener;

    public OptionsPicker(View view, boolean cyclic) {
        wheelView1 = view.findViewById(R.id.options1);
        wheelView2 = view.findViewById(R.id.options2);
        wheelView3 = view.findViewById(R.id.options3);
    }

}
