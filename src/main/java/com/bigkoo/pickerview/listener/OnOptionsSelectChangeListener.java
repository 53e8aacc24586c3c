package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    /**
     * Callback taking three ints; OnOptionsSelectListener takes the same three plus a View.
     */
    void onOptionsSelect(int first, int second, int third);
}
