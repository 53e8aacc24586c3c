/*
 * Confirm action of the update popup that AppUpdateCallback builds. It forms the APK path from
 * manualDir and apkName on that callback's activity, checks the file's MD5 against the server md5,
 * and subscribes ManualOpenConsumer with the path, download URL, file name and directory. The
 * subscription is kept in activity.disposables.
 */
package app.handlers;

import com.valdalix.truckelves.ManualOpenConsumer;
import com.valdalix.truckelves.OtherActivity;
import com.valdalix.truckelves.jsonbean.AppJson;

import java.io.File;

import io.reactivex.disposables.Disposable;
import popup.ConfirmCallback;
import utils.DownloadUtils;

public class UpdateConfirmCallback implements ConfirmCallback {
    public final AppJson appJson;
    public final AppUpdateCallback updateCallback;

    public UpdateConfirmCallback(AppUpdateCallback updateCallback, AppJson jsonBean) {
        this.updateCallback = updateCallback;
        this.appJson = jsonBean;
    }

    @Override
    public void onConfirm() {
        OtherActivity activity = updateCallback.activity;
        String path = activity.manualDir + File.separator + activity.apkName;
        Disposable disposable = DownloadUtils.checkFileMd5(path, appJson.getMd5())
                .subscribe(new ManualOpenConsumer(activity,
                        path,
                        appJson.getDownloadUrl(),
                        activity.apkName,
                        activity.manualDir));
        activity.disposables.add(disposable);
    }
}
