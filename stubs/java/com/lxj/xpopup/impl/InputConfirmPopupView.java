// Stand-in for the XPopup library (not served here): a confirm popup with a text field et_input
// above its buttons, hinted with `hint`.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

public class InputConfirmPopupView extends ConfirmPopupView {
    /** Input type of the field. */
    public static int inputType = InputType.TYPE_CLASS_TEXT;
    public EditText et_input;

    public InputConfirmPopupView(Context context, int layoutId) {
        super(context, layoutId);
        et_input = new EditText(context);
        et_input.setInputType(inputType);
        // between the message and the buttons
        panel.addView(et_input, panel.getChildCount() - 1);
    }

    @Override
    public void beforeShow() {
        super.beforeShow();
        et_input.setHint(hint);
    }
}
