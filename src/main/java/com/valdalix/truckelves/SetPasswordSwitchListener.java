package com.valdalix.truckelves;

import android.content.SharedPreferences;

import com.lxj.xpopup.core.BasePopupView;

public class SetPasswordSwitchListener extends n0.p_2 {

    public final MainActivity.PasswordHolder host;

    public SetPasswordSwitchListener(MainActivity.PasswordHolder host) {
        super(2);
        this.host = host;
    }

    @Override
    public void b(BasePopupView popupView) {
        final MainActivity activity = host.activity;
        SharedPreferences.Editor edit = activity.getSharedPreferences("config", 0).edit();
        edit.putBoolean("Need Show Set Password", !host.notSetPasswordDialog.checkBox.isChecked());
        edit.apply();
    }
}
