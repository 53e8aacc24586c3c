/*
 * Tracks an app download for AppUpdateService. onStart marks the service as downloading and shows
 * a 0% notification, and update refreshes that notification whenever the whole-number percent
 * changes. onComplete and onError clear the downloading flag, show a final notification and call
 * stopForeground(false). The finished and installOnComplete flags go to every showNotification
 * call. installOnComplete is set to true only by update, from its done argument, and in onComplete
 * it decides whether an install broadcast may be sent.
 */
package app.ble.notify;

import android.content.Intent;
import android.os.Build;

import com.valdalix.truckelves.MyApplication;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.AppUpdateService;
import com.hjq.toast.ToastUtils;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.utils.HttpLog;

public class AppUpdateProgressCallback extends DownloadProgressCallBack<String> {

    /**
     * Last percent shown. update compares the new value against it so the notification changes
     * only once per whole percent, and the final notifications reuse it.
     */
    public int lastPercent;

    public boolean finished;
    public boolean installOnComplete;

    public final AppUpdateService service;

    public AppUpdateProgressCallback(AppUpdateService service) {
        this.service = service;
    }

    @Override
    public void onStart() {
        service.downloading = true;
        finished = false;
        installOnComplete = false;
        AppUpdateService.showNotification(service, service.getString(R.string.app_download_loading), "0%", 0, finished, installOnComplete);
        ToastUtils.show(R.string.downloading);
    }

    @Override
    public void onComplete(String path) {
        service.downloadPath = path;
        service.downloading = false;
        finished = true;
        // installOnComplete holds the done flag from the latest update call, so the install path
        // runs only if that call reported done.
        if (installOnComplete) {
            AppUpdateService.showNotification(service, service.getString(R.string.download_complete), service.getString(R.string.app_click_install), lastPercent, finished, installOnComplete);
            // On API 28 and above the install broadcast is sent only while the application reports
            // itself in the foreground; below 28 it is always sent. In both cases the notification
            // offers the install.
            if (Build.VERSION.SDK_INT >= 28) {
                if (((MyApplication) service.getApplication()).appInForeground) {
                    Intent appIntent = new Intent("com.valdalix.truckelves.installApp");
                    appIntent.setPackage(service.getPackageName());
                    appIntent.putExtra("DownLoad Info", 1);
                    appIntent.putExtra("DownLoad Path", service.downloadPath);
                    service.sendBroadcast(appIntent);
                }

            } else {
                Intent appIntent = new Intent("com.valdalix.truckelves.installApp");
                appIntent.setPackage(service.getPackageName());
                appIntent.putExtra("DownLoad Info", 1);
                appIntent.putExtra("DownLoad Path", service.downloadPath);
                service.sendBroadcast(appIntent);
            }
        } else {
            AppUpdateService.showNotification(service, service.getString(R.string.upgrade_finish), "", lastPercent, finished, installOnComplete);
        }
        // Passing false keeps the last notification on screen after the service leaves the
        // foreground state.
        service.stopForeground(false);
    }

    @Override
    public void onError(ApiException exception) {
        service.downloading = false;
        finished = true;
        installOnComplete = false;
        AppUpdateService.showNotification(service, service.getString(R.string.upgrade_finish), "", lastPercent, finished, installOnComplete);
        service.stopForeground(false);
    }

    @Override
    public void update(long bytesRead, long contentLength, boolean done) {
        finished = false;
        installOnComplete = done;
        // e.g. 512 of 2048 bytes gives 25; an unknown or zero length gives 0.
        int percent = contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : 0;
        if (percent != lastPercent) {
            HttpLog.e(percent + "% ");
            lastPercent = percent;
            AppUpdateService.showNotification(service, service.getString(R.string.app_download_loading), percent + "%", percent, finished, installOnComplete);
        }
    }
}
