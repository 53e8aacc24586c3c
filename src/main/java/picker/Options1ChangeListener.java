/*
 * Reacts to a new selection on the first wheel of OptionsPicker. With no second-level data it only
 * reports the first wheel's position; otherwise it loads the second wheel with the children of the
 * chosen item, keeps the second wheel's position within that list, and either reports both
 * positions or passes on to the picker's changeListener so the third wheel is refreshed too.
 */
package picker;

import pickeradapter.ArrayWheelAdapter;
import wheellistener.WheelSelectListener;

public class Options1ChangeListener implements WheelSelectListener {
    public final OptionsPicker<?> picker;

    public Options1ChangeListener(OptionsPicker<?> picker) {
        this.picker = picker;
    }

    @Override
    public void onItemSelected(int index) {
        if (picker.options2Items == null) {
            if (picker.selectListener != null) {
                picker.selectListener.onOptionsSelect(picker.wheelView1.getCurrentItem(), 0, 0);
            }
        } else {
            // 联动数据
            int optionsCurrent = picker.wheelView2.getCurrentItem();
            // Clamps to the last child, e.g. a current position of 4 with a new list of 3 items
            // becomes 2.
            if (optionsCurrent >= picker.options2Items.get(index).size() - 1) {
                optionsCurrent = picker.options2Items.get(index).size() - 1;
            }
            picker.wheelView2.setAdapter(new ArrayWheelAdapter(picker.options2Items.get(index)));
            picker.wheelView2.setCurrentItem(optionsCurrent);

            if (picker.options3Items == null) {
                if (picker.selectListener != null) {
                    picker.selectListener.onOptionsSelect(index, optionsCurrent, 0);
                }
            } else {
                // Here selectListener is not called directly; the clamped second position goes to
                // changeListener instead.
                picker.changeListener.onItemSelected(optionsCurrent);
            }
        }
    }
}
