package com.valdalix.truckelves;

import com.valdalix.truckelves.dialog.SetPasswordDialog;

import util.BleCommandSender;

public class SetPasswordCallback implements v2.c_2 {

    public final MainActivity.PasswordHolder holder;

    public SetPasswordCallback(MainActivity.PasswordHolder holder) {
        this.holder = holder;
    }

    @Override
    public void a() {
        holder.createPasswordDialog().setTitle(holder.activity.getString(R.string.set_password));
        holder.createPasswordDialog().setStrNegative(holder.activity.getString(R.string.cancel));
        SetPasswordDialog dialog = holder.createPasswordDialog();
        v2.e_2 passwordListener = new v2.e_2() {
            @Override
            public void a(String password) {
                BleCommandSender.sendFrame(BleCommandSender.buildCommand("****", password));
            }
        };
        dialog.E = null;
        dialog.D = passwordListener;
        dialog.o();
    }
}
