/*
 * When the popup is dismissed, it stores in the private config preferences whether the
 * set-password prompt should still be shown.
 */
package com.valdalix.truckelves;

import android.content.SharedPreferences;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class SetPasswordSwitchListener extends SimpleCallback {

    public final MainActivity.PasswordHolder host;

    public SetPasswordSwitchListener(MainActivity.PasswordHolder host) {
        super(2);
        this.host = host;
    }

    @Override
    public void onDismiss(BasePopupView popupView) {
        final MainActivity activity = host.activity;
        SharedPreferences.Editor edit = activity.getSharedPreferences("config", 0).edit();
        // A checked box stores false; apply updates memory at once and writes to disk
        // asynchronously.
        edit.putBoolean("Need Show Set Password", !host.notSetPasswordDialog.checkBox.isChecked());
        edit.apply();
    }
}
