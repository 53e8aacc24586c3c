// Stand-in for the Android-PickerView library (not served here): the options picker popup. It is
// added over the options' view group with up to three linked wheels (picker.OptionsPicker, first
// commit) and calls the options' select listener with the chosen positions and the view it was
// shown for when the submit button is pressed.
package picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.R;
import com.contrarywind.view.WheelView;

import java.util.List;

import e0.a_2;
import pickeradapter.ArrayWheelAdapter;
import wheellistener.WheelSelectListener;

public class e_2<T> {
    /** The options this popup was built from; e, f, g hold the positions e() applies. */
    public final a_2 e;
    public final ViewGroup rootView;
    public final OptionsPicker<T> wheelOptions;
    /** The view given to d, handed back to the select listener. */
    public View clickView;

    public e_2(a_2 options) {
        e = options;
        rootView = (ViewGroup) LayoutInflater.from(options.j).inflate(R.layout.picker_options, options.i, false);
        rootView.setBackgroundColor(options.t);
        // A touch outside the wheels closes the popup; the content panel keeps its own touches.
        rootView.setOnClickListener(v -> dismiss());
        rootView.findViewById(R.id.picker_content).setBackgroundColor(options.s);

        wheelOptions = new OptionsPicker<>(rootView, options.u);

        TextView submit = (TextView) b(R.id.btnSubmit);
        submit.setTextColor(options.l);
        submit.setOnClickListener(v -> {
            if (e.a != null) {
                e.a.a(wheelOptions.wheelView1.getCurrentItem(), wheelOptions.wheelView2.getCurrentItem(),
                        wheelOptions.wheelView3.getCurrentItem(), clickView);
            }
            dismiss();
        });
        TextView cancel = (TextView) b(R.id.btnCancel);
        cancel.setTextColor(options.m);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = (TextView) b(R.id.tvTitle);
        title.setText(options.k);
        title.setTextColor(options.n);

        WheelView[] wheels = {wheelOptions.wheelView1, wheelOptions.wheelView2, wheelOptions.wheelView3};
        String[] labels = {options.b, options.c, options.d};
        for (int w = 0; w < wheels.length; w++) {
            wheels[w].setTextSize(options.q);
            wheels[w].textColorCenter = options.o;
            wheels[w].textColorOut = options.p;
            wheels[w].dividerColor = options.r;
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
    public View b(int id) {
        return rootView.findViewById(id);
    }

    /** Shows the popup for view, which the select listener gets back. */
    public void d(View view) {
        clickView = view;
        if (rootView.getParent() == null) {
            e.i.addView(rootView);
        }
    }

    public void dismiss() {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** Moves the wheels to the options' positions e, f, g, refilling the linked wheels. */
    public void e() {
        OptionsPicker<T> picker = wheelOptions;
        if (picker.options1Items == null) {
            return;
        }
        picker.wheelView1.setCurrentItem(e.e);
        int option1 = picker.wheelView1.getCurrentItem();
        if (picker.options2Items != null) {
            picker.wheelView2.setAdapter(new ArrayWheelAdapter<>(picker.options2Items.get(option1)));
            picker.wheelView2.setCurrentItem(e.f);
        }
        if (picker.options3Items != null) {
            picker.wheelView3.setAdapter(new ArrayWheelAdapter<>(
                    picker.options3Items.get(option1).get(picker.wheelView2.getCurrentItem())));
            picker.wheelView3.setCurrentItem(e.g);
        }
    }

    /** The items of the wheels: the second and third lists are linked to the first (null: wheel hidden). */
    public void f(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        OptionsPicker<T> picker = wheelOptions;
        picker.options1Items = options1Items;
        picker.options2Items = options2Items;
        picker.options3Items = options3Items;
        picker.wheelView1.setAdapter(new ArrayWheelAdapter<>(options1Items));
        picker.wheelView2.setAdapter(null);
        picker.wheelView3.setAdapter(null);
        picker.wheelView2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        picker.wheelView3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        e();
    }

    /** Selects position i of the first wheel. */
    public void g(int i) {
        e.e = i;
        e();
    }

    /** Selects the positions of the three wheels. */
    public void h(int option1, int option2, int option3) {
        e.e = option1;
        e.f = option2;
        e.g = option3;
        e();
    }
}
