package com.valdalix.truckelves.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valdalix.truckelves.R;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

import callback.CancelCallback;
import popup.ConfirmCallback;

/**
 * Two-button popup. The chosen callback is not called from the click; it is wrapped in a Runnable,
 * stored in dismissWithRunnable, and dismiss() is called after that.
 */
public class NotSetPasswordDialog extends CenterPopupView {
    public CheckBox checkBox;

    public CancelCallback cancelCallback;
    public ConfirmCallback confirmCallback;

    public NotSetPasswordDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_not_set_password;
    }

    @Override
    public void onCreate() {
        TextView leftButton = findViewById(R.id.btn_left);
        TextView rightButton = findViewById(R.id.btn_right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasePopupView popupView = NotSetPasswordDialog.this;
                // The callback is read when the runnable runs, so it may be set or changed while
                // the popup is showing.
                popupView.dismissWithRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // A null callback means the button has no effect beyond the dismiss() call.
                        if (cancelCallback != null) {
                            cancelCallback.onCancel();
                        }
                    }
                };
                popupView.dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasePopupView popupView = NotSetPasswordDialog.this;
                popupView.dismissWithRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (confirmCallback != null) {
                            confirmCallback.onConfirm();
                        }
                    }
                };
                popupView.dismiss();
            }
        });

        // Looked up after the buttons are wired. It stays null until onCreate() has run.
        checkBox = findViewById(androidx.appcompat.R.id.checkbox);
    }
}
