/*
 * Reacts to a new selection on the second wheel. With third-level data it clamps the first and
 * second positions into range, loads the third wheel with the matching list, keeps its position
 * within that list and reports all three positions; without it, it reports the first two positions
 * and 0.
 */
package picker;

import pickeradapter.ArrayWheelAdapter;
import wheellistener.WheelSelectListener;

public class Options2ChangeListener implements WheelSelectListener {
    public final OptionsPicker<?> picker;

    public Options2ChangeListener(OptionsPicker<?> picker) {
        this.picker = picker;
    }

    @Override
    public void onItemSelected(int index) {
        if (picker.options3Items != null) {
            int option1 = picker.wheelView1.getCurrentItem();
            // The first position is clamped against the number of first-level groups in
            // options3Items.
            if (option1 >= picker.options3Items.size() - 1) {
                option1 = picker.options3Items.size() - 1;
            }
            // The incoming position is clamped to the chosen group's children, e.g. 5 with 3
            // children becomes 2.
            if (index >= picker.options2Items.get(option1).size() - 1) {
                index = picker.options2Items.get(option1).size() - 1;
            }
            int option2 = picker.wheelView3.getCurrentItem();
            if (option2 >= picker.options3Items.get(option1).get(index).size() - 1) {
                option2 = picker.options3Items.get(option1).get(index).size() - 1;
            } else {
                option2 = picker.wheelView3.getCurrentItem();
            }
            picker.wheelView3.setAdapter(new ArrayWheelAdapter<>(picker.options3Items.get(option1).get(index)));
            picker.wheelView3.setCurrentItem(option2);

            if (picker.selectListener != null) {
                // The first value reported is the wheel's own position, not the clamped option1.
                picker.selectListener.onOptionsSelect(picker.wheelView1.getCurrentItem(), index, option2);
            }
        } else {
            if (picker.selectListener != null) {
                picker.selectListener.onOptionsSelect(picker.wheelView1.getCurrentItem(), index, 0);
            }
        }
    }
}
