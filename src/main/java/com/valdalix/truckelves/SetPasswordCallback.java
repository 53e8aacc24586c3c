/*
 * On confirmation, sets the holder's SetPasswordDialog to a set-password title and cancel label,
 * installs a submit listener and shows it.
 */
package com.valdalix.truckelves;

import com.valdalix.truckelves.dialog.SetPasswordDialog;

import util.BleCommandSender;

public class SetPasswordCallback implements popup.ConfirmCallback {

    public final MainActivity.PasswordHolder holder;

    public SetPasswordCallback(MainActivity.PasswordHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onConfirm() {
        holder.getSetPasswordDialog().setTitle(holder.activity.getString(R.string.set_password));
        holder.getSetPasswordDialog().setStrNegative(holder.activity.getString(R.string.cancel));
        SetPasswordDialog dialog = holder.getSetPasswordDialog();
        // Each submitted password is sent as one frame built by BleCommandSender.buildCommand with
        // a fixed first argument.
        callback.PasswordSubmitCallback passwordListener = new callback.PasswordSubmitCallback() {
            @Override
            public void onSubmit(String password) {
                BleCommandSender.sendFrame(BleCommandSender.buildCommand("****", password));
            }
        };
        // Clearing cancelListener drops any cancel handler left on this dialog by an earlier use.
        dialog.cancelListener = null;
        dialog.passwordListener = passwordListener;
        dialog.show();
    }
}
