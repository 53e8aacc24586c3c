// Stand-in for the Android-PickerView library (not served here): the options picker popup. It is
// added over the options' view group with up to three linked wheels (picker.OptionsPicker) and
// calls the options' select listener with the chosen positions and the view it was shown for when
// the submit button is pressed.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.List;

import picker.Options1ChangeListener;
import picker.Options2ChangeListener;
import picker.OptionsPicker;
import pickeradapter.ArrayWheelAdapter;
import wheellistener.WheelSelectListener;

public class OptionsPickerView<T> {
    /**
     * The options this popup was built from; option1..3 hold the positions reSetCurrentItems()
     * applies.
     */
    public final PickerOptions mPickerOptions;
    public final ViewGroup rootView;
    public final OptionsPicker<T> wheelOptions;
    /** The view given to show, handed back to the select listener. */
    public View clickView;

    public OptionsPickerView(PickerOptions options) {
        mPickerOptions = options;
        rootView = (ViewGroup) LayoutInflater.from(options.context).inflate(R.layout.picker_options, options.decorView,
                false);
        rootView.setBackgroundColor(options.outSideColor);
        // A touch outside the wheels closes the popup; the content panel keeps its own touches.
        rootView.setOnClickListener(v -> dismiss());
        rootView.findViewById(R.id.picker_content).setBackgroundColor(options.bgColorWheel);

        wheelOptions = new OptionsPicker<>(rootView, options.cyclic);

        TextView submit = (TextView) findViewById(R.id.btnSubmit);
        submit.setTextColor(options.textColorConfirm);
        submit.setOnClickListener(v -> {
            if (mPickerOptions.optionsSelectListener != null) {
                mPickerOptions.optionsSelectListener.onOptionsSelect(wheelOptions.wheelView1.getCurrentItem(), wheelOptions.wheelView2.getCurrentItem(),
                        wheelOptions.wheelView3.getCurrentItem(), clickView);
            }
            dismiss();
        });
        TextView cancel = (TextView) findViewById(R.id.btnCancel);
        cancel.setTextColor(options.textColorCancel);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(options.textContentTitle);
        title.setTextColor(options.textColorTitle);

        WheelView[] wheels = {wheelOptions.wheelView1, wheelOptions.wheelView2, wheelOptions.wheelView3};
        String[] labels = {options.label1, options.label2, options.label3};
        for (int w = 0; w < wheels.length; w++) {
            wheels[w].setTextSize(options.textSizeContent);
            wheels[w].textColorCenter = options.textColorCenter;
            wheels[w].textColorOut = options.textColorOut;
            wheels[w].dividerColor = options.dividerColor;
            wheels[w].label = labels[w] == null ? "" : labels[w];
        }
        // Moving wheel 1 refills wheel 2 (and 3); moving wheel 2 refills wheel 3.
        wheelOptions.wheelView1.setOnItemSelectedListener(new Options1ChangeListener(wheelOptions));
        wheelOptions.changeListener = new Options2ChangeListener(wheelOptions);
        wheelOptions.wheelView2.setOnItemSelectedListener(wheelOptions.changeListener);
        wheelOptions.wheelView3.setOnItemSelectedListener(new WheelSelectListener() {
            @Override
            public void onItemSelected(int index) {
                if (wheelOptions.selectListener != null) {
                    wheelOptions.selectListener.onOptionsSelect(wheelOptions.wheelView1.getCurrentItem(),
                            wheelOptions.wheelView2.getCurrentItem(), index);
                }
            }
        });
    }

    /** The view with this id inside the popup. */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /** Shows the popup for view, which the select listener gets back. */
    public void show(View view) {
        clickView = view;
        if (rootView.getParent() == null) {
            mPickerOptions.decorView.addView(rootView);
        }
    }

    public void dismiss() {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** Moves the wheels to the options' positions option1..3, refilling the linked wheels. */
    public void reSetCurrentItems() {
        OptionsPicker<T> picker = wheelOptions;
        if (picker.options1Items == null) {
            return;
        }
        picker.wheelView1.setCurrentItem(mPickerOptions.option1);
        int option1 = picker.wheelView1.getCurrentItem();
        if (picker.options2Items != null) {
            picker.wheelView2.setAdapter(new ArrayWheelAdapter<>(picker.options2Items.get(option1)));
            picker.wheelView2.setCurrentItem(mPickerOptions.option2);
        }
        if (picker.options3Items != null) {
            picker.wheelView3.setAdapter(new ArrayWheelAdapter<>(
                    picker.options3Items.get(option1).get(picker.wheelView2.getCurrentItem())));
            picker.wheelView3.setCurrentItem(mPickerOptions.option3);
        }
    }

    /** The items of the wheels: the second and third lists are linked to the first (null: wheel hidden). */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        OptionsPicker<T> picker = wheelOptions;
        picker.options1Items = options1Items;
        picker.options2Items = options2Items;
        picker.options3Items = options3Items;
        picker.wheelView1.setAdapter(new ArrayWheelAdapter<>(options1Items));
        picker.wheelView2.setAdapter(null);
        picker.wheelView3.setAdapter(null);
        picker.wheelView2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        picker.wheelView3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        reSetCurrentItems();
    }

    /** Selects position i of the first wheel. */
    public void setSelectOptions(int i) {
        mPickerOptions.option1 = i;
        reSetCurrentItems();
    }

    /** Selects the positions of the three wheels. */
    public void setSelectOptions(int option1, int option2, int option3) {
        mPickerOptions.option1 = option1;
        mPickerOptions.option2 = option2;
        mPickerOptions.option3 = option3;
        reSetCurrentItems();
    }
}
