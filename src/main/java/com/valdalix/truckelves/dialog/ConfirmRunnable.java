/*
 * Runs as the dismiss action queued by ConfirmClickListener and passes the typed password to the
 * dialog's passwordListener, skipping the call when none is set.
 */
package com.valdalix.truckelves.dialog;

public class ConfirmRunnable implements Runnable {
    public final ConfirmClickListener clickListener;

    public ConfirmRunnable(ConfirmClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        if (clickListener.dialog.passwordListener != null) {
            clickListener.dialog.passwordListener.onSubmit(clickListener.passwordInput.getText().toString());
        }
    }
}
