/*
 * Handles the app-update broadcasts: it either launches the installer for the downloaded file or
 * reports the error, and in both cases stops AppUpdateService. A cancel broadcast just stops the
 * service.
 */
package com.valdalix.truckelves.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdalix.truckelves.R;
import com.hjq.toast.ToastUtils;

import util.AppUtils;

public class InstallApkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.valdalix.truckelves.installApp".equals(intent.getAction())) {
            // "DownLoad Info" 1 means a path is available. 2 shows the error toast. Any other
            // value, including the missing-extra default 0, leaves the service running.
            switch (intent.getIntExtra("DownLoad Info", 0)) {
                case 1:
                    String fileUrl = intent.getStringExtra("DownLoad Path");
                    if (fileUrl != null) {
                        // Without a "DownLoad Path" extra the installer is skipped, but the
                        // service is still stopped.
                        context.startActivity(AppUtils.getInstallIntent(context, fileUrl));
                    }
                    context.stopService(new Intent(context, AppUpdateService.class));
                    break;

                case 2:
                    ToastUtils.show(R.string.update_apk_error);
                    context.stopService(new Intent(context, AppUpdateService.class));
                    break;

                default:
                    break;
            }
        } else if ("com.valdalix.truckelves.installApp.cancel".equals(intent.getAction())) {
            context.stopService(new Intent(context, AppUpdateService.class));
        }
    }
}
