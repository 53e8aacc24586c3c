// Stand-in for the XPopup library (not served here): a confirm popup with a text field `I` above
// its buttons, hinted with `F`.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

public class InputConfirmPopupView extends ConfirmPopupView {
    /** Input type of the field. */
    public static int M = InputType.TYPE_CLASS_TEXT;
    public EditText I;

    public InputConfirmPopupView(Context context, int layoutId) {
        super(context, layoutId);
        I = new EditText(context);
        I.setInputType(M);
        // between the message and the buttons
        panel.addView(I, panel.getChildCount() - 1);
    }

    @Override
    public void j() {
        super.j();
        I.setHint(F);
    }
}
