/*
 * Acts on a boolean check result for an APK. When it is true, it starts the install intent that
 * AppUtils builds for apkPath; otherwise it starts AppUpdateService with the download URL, file
 * name and target path as intent extras.
 */
package com.valdalix.truckelves;

import io.reactivex.functions.Consumer;
import android.content.Intent;

import com.valdalix.truckelves.service.AppUpdateService;

import util.AppUtils;

public class ManualOpenConsumer implements Consumer<Boolean> {
    public final OtherActivity activity;
    public final String apkPath,fileName,downloadUrl,downloadPath;

    /**
     * Argument order is apkPath, downloadUrl, fileName, downloadPath, which differs from the order
     * the fields are declared in.
     */
    public ManualOpenConsumer(OtherActivity activity,
                                 String apkPath,String downloadUrl,
                                 String fileName,String downloadPath) {
        this.activity = activity;
        this.apkPath = apkPath;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.downloadPath = downloadPath;
    }

    @Override
    public void accept(Boolean fileMatches) throws Exception {
        if (fileMatches){
            activity.startActivity(AppUtils.getInstallIntent(activity, apkPath));
        }
        else {
            // The service is started, not bound, so the download runs independently of this
            // consumer.
            Intent intent = new Intent(activity, AppUpdateService.class);
            intent.putExtra("downLoadUrl",downloadUrl);
            intent.putExtra("name",fileName);
            intent.putExtra("downLoadPath",downloadPath);
            activity.startService(intent);
        }
    }
}
