/*
 * Centered popup asking for a password, with a title and two buttons whose texts can be set before
 * or after it is created. Setters store the value and update the view only if onCreate() has
 * already found it; onCreate() then applies the stored values. Both buttons close the popup first
 * and run their callback as the dismiss action: the left one calls cancelListener, the right one
 * reaches passwordListener through ConfirmClickListener. The right button is enabled only while
 * the field holds at least four characters.
 */
package com.valdalix.truckelves.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valdalix.truckelves.R;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

import callback.CancelCallback;
import callback.PasswordSubmitCallback;

public class SetPasswordDialog extends CenterPopupView {
    /**
     * These three views stay null until onCreate() looks them up; the setters check for that.
     */
    public TextView titleView;
    public TextView negativeButton;
    public TextView positiveButton;
    /**
     * Stored so values set before onCreate() are not lost.
     */
    public String title;
    public String negativeText;
    public String positiveText;
    public CancelCallback cancelListener;
    public PasswordSubmitCallback passwordListener;

    public SetPasswordDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_set_password;
    }

    @Override
    public void onCreate() {
        // Kept local and handed to ConfirmClickListener, which reads it when the dialog is
        // confirmed.
        EditText passwordInput = findViewById(R.id.edt);
        titleView = findViewById(R.id.title);
        // Applies a title set before onCreate() ran. A null title leaves the view empty.
        titleView.setText(title);
        negativeButton = findViewById(R.id.btn_left);
        // A null text leaves the label from the layout.
        if (negativeText != null) {
            negativeButton.setText(negativeText);
        }
        positiveButton = findViewById(R.id.btn_right);
        if (positiveText != null) {
            positiveButton.setText(positiveText);
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BasePopupView popupView = SetPasswordDialog.this;
                // The cancel callback is stored in dismissWithRunnable rather than called at click
                // time, and dismiss() is called after that.
                popupView.dismissWithRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                };
                popupView.dismiss();
            }
        });

        positiveButton.setOnClickListener(new ConfirmClickListener(this, passwordInput));

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // E.g. "abc" disables the button and "abcd" enables it.
                positiveButton.setEnabled(s.toString().length() >= 4);
            }
        });
        // An empty field fires no text change, so without this line the button would keep whatever
        // state the layout gives it.
        positiveButton.setEnabled(false);
    }

    /**
     * Before onCreate() this only stores the text. onCreate() then applies it.
     */
    public void setStrNegative(String strNegative) {
        this.negativeText = strNegative;
        if (negativeButton != null) {
            negativeButton.setText(strNegative);
        }
    }

    /**
     * Same deferral as setStrNegative(), for the positive button.
     */
    public void setStrPositive(String strPositive) {
        this.positiveText = strPositive;
        if (positiveButton != null) {
            positiveButton.setText(strPositive);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
