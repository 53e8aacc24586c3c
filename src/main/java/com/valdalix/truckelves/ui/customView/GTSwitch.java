/*
 * Extends Switch so code can change the checked state without firing the change listener, by
 * keeping a copy of the listener set through setOnCheckedChangeListener.
 */
package com.valdalix.truckelves.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 自定义的开关，可以在不触发Listener的情况下设置选中状态。
 */
public class GTSwitch extends Switch {
    public OnCheckedChangeListener checkedListener;

    public GTSwitch(Context context) {
        super(context);
    }

    public GTSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GTSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCheckedWithoutListener(boolean isChecked) {
        // Detaching first means setChecked triggers no callback; the stored listener, possibly
        // null, is then put back.
        super.setOnCheckedChangeListener(null);
        setChecked(isChecked);
        super.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        checkedListener = listener;
    }
}
