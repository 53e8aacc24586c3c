/*
 * Handles the positive button of SetPasswordDialog and keeps the dialog and its password field so
 * ConfirmRunnable can read both once the popup is dismissed.
 */
package com.valdalix.truckelves.dialog;

import android.view.View;
import android.widget.EditText;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Defers the submit: stores a ConfirmRunnable in dismissWithRunnable and then calls dismiss().
 */
public class ConfirmClickListener implements View.OnClickListener {
    public final SetPasswordDialog dialog;
    /**
     * Read by ConfirmRunnable when it runs, so the submitted text is the field's content at that
     * moment.
     */
    public final EditText passwordInput;

    public ConfirmClickListener(SetPasswordDialog dialog, EditText passwordInput) {
        this.dialog = dialog;
        this.passwordInput = passwordInput;
    }

    @Override
    public void onClick(View v) {
        BasePopupView popupView = dialog;
        popupView.dismissWithRunnable = new ConfirmRunnable(this);
        popupView.dismiss();
    }
}
