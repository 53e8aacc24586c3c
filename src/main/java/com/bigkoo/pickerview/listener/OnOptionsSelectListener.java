package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /**
     * Same three ints as OnOptionsSelectChangeListener, with a View passed as the fourth argument.
     */
    void onOptionsSelect(int first, int second, int third, View view);
}
