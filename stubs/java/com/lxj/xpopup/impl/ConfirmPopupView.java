// Stand-in for the XPopup library (not served here): a centred popup with a title, a message
// (content) and the buttons Cancel and OK (or cancelText, confirmText). Cancel runs cancelListener,
// OK confirmListener, each after the popup is dismissed; isHideCancel hides Cancel. Its views are
// built in code.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

import callback.CancelCallback;
import popup.ConfirmCallback;

public class ConfirmPopupView extends CenterPopupView {
    /** Title; hidden when empty. */
    public CharSequence title;
    /** Message. */
    public CharSequence content;
    /** Hint of the input field (InputConfirmPopupView). */
    public CharSequence hint;
    /** Text of the cancel button; null for "Cancel". */
    public CharSequence cancelText;
    /** Text of the confirm button; null for "OK". */
    public CharSequence confirmText;
    public CancelCallback cancelListener;
    public ConfirmCallback confirmListener;
    /** Hides the cancel button. */
    public boolean isHideCancel;

    public LinearLayout panel;
    public TextView titleView;
    public TextView contentView;
    public TextView cancelButton;
    public TextView confirmButton;

    /** The app passes 0 for the layout: the stock views below. */
    public ConfirmPopupView(Context context, int layoutId) {
        super(context);
        panel = newPanel(Color.WHITE);
        titleView = newText(18, 0xFF222222);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 0, 0, dp(10));
        panel.addView(titleView);
        contentView = newText(15, 0xFF555555);
        panel.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(12), 0, 0);
        cancelButton = newText(15, 0xFF888888);
        cancelButton.setPadding(dp(16), dp(10), dp(16), dp(10));
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                };
                dismiss();
            }
        });
        buttons.addView(cancelButton);
        confirmButton = newText(15, 0xFF1E88E5);
        confirmButton.setPadding(dp(16), dp(10), dp(16), dp(10));
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                    }
                };
                dismiss();
            }
        });
        buttons.addView(confirmButton);
        panel.addView(buttons);
        contentContainer.addView(panel);
    }

    @Override
    public void beforeShow() {
        super.beforeShow();
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        contentView.setText(content);
        cancelButton.setText(cancelText != null ? cancelText : getResources().getString(android.R.string.cancel));
        confirmButton.setText(confirmText != null ? confirmText : getResources().getString(android.R.string.ok));
        cancelButton.setVisibility(isHideCancel ? GONE : VISIBLE);
    }
}
