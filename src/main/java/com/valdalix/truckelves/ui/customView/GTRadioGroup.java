/*
 * Adds programmatic selection by tag without notifying the change listener, and reads the checked
 * button's tag back as an int. It keeps its own copy of the listener so that checkByTag can detach
 * it and put it back.
 */
package com.valdalix.truckelves.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 自定义的RadioGroup，用于在进行逻辑复杂处理时，方便设置选中的单选框
 */
public class GTRadioGroup extends RadioGroup {
    public OnCheckedChangeListener checkedListener;

    public GTRadioGroup(Context context) {
        super(context);
    }

    public GTRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void checkByTag(int tag) {
        super.setOnCheckedChangeListener(null);
        // Tags are matched as strings, so tag 3 finds a button whose tag is "3".
        View tagView = findViewWithTag(String.valueOf(tag));
        if (tagView instanceof RadioButton) {
            ((RadioButton) tagView).setChecked(true);
        }
        super.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * 根据选中的RadioButtonId获取其对应的Tag
     * <p>
     * 即：RadioButton指定的tag，一般都是int取值
     *
     * @return 返回Tag的int值
     */
    public int getCheckedId2Tag() {
        RadioButton radio = (RadioButton) findViewById(getCheckedRadioButtonId());
        if (radio == null || !(radio.getTag() instanceof String)) {
            // Gives 0 when no button is checked or the tag is not a string; a non-numeric string
            // tag makes parseInt throw.
            return 0;
        }
        return Integer.parseInt((String) radio.getTag());
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
        super.setOnCheckedChangeListener(listener);
    }
}
