/*
 * Downloads an app package in the background and reports it through one foreground notification.
 * onCreate fetches the notification manager and, from Android 8.0 on, registers the "DownLoad
 * Update" channel that the notification builder later names. onStartCommand reads the file name,
 * save directory and URL from the start intent and starts an EasyHttp download whose progress
 * callback is given this service. The static showNotification reuses one builder across calls and,
 * once told the download is done, attaches an install broadcast and a dismiss broadcast. onDestroy
 * leaves the foreground and cancels the stored download.
 */
package com.valdalix.truckelves.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.hjq.toast.ToastUtils;
import com.valdalix.truckelves.R;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;

import app.ble.notify.AppUpdateProgressCallback;
import io.reactivex.disposables.Disposable;

public class AppUpdateService extends Service {
    /**
     * Read when the download finishes; only a non-null value is put into the install broadcast.
     */
    public String downloadPath;
    public NotificationManager notificationManager;
    /**
     * Created on the first showNotification call and reused, so each later call edits the same
     * notification.
     */
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Kept so onDestroy can cancel the download in progress.
     */
    public Disposable downloadSubscription;
    /**
     * While true, a new start request only shows a toast.
     */
    public boolean downloading;

    public AppUpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new UpdateBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //8.0 通知栏通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id must match the one passed to the builder in showNotification, or the
            // notification has no channel on Android 8.0 and later.
            NotificationChannel channel = new NotificationChannel("DownLoad Update", "Download new app", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (downloading) {
            ToastUtils.show(R.string.download_in_progress);
        } else if (intent != null && intent.getExtras() != null) {  //not downloading
            //具有参数
            String name = intent.getExtras().getString("name");
            String savePath = intent.getExtras().getString("downLoadPath");
            String downLoadUrl = intent.getExtras().getString("downLoadUrl");
            // With no save path nothing starts; the URL and name are not checked here.
            if (savePath != null) {

                downloadSubscription = EasyHttp.downLoad(downLoadUrl)

                        .saveName(name)
                        .cacheMode(CacheMode.NO_CACHE)
                        .savePath(savePath)
                        .execute(new AppUpdateProgressCallback(this));
            }
        }


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // true also removes the notification before the download is cancelled.
        stopForeground(true);
        EasyHttp.cancelSubscription(downloadSubscription); //cancel downloading
    }

    public static void showNotification(AppUpdateService service, String title, String message, int progress, boolean done, boolean success) {
        if (service.notificationBuilder == null) {
            service.notificationBuilder = new NotificationCompat.Builder(service, "DownLoad Update")
                    .setAutoCancel(false)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher))
                    .setOngoing(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        service.notificationBuilder.setContentTitle(title)
                .setContentText(message)
                .setProgress(100, progress, false);
        if (done) {

            // A finished notification can be swiped away and is removed when tapped.
            service.notificationBuilder.setAutoCancel(true);
            service.notificationBuilder.setOngoing(false);
            {
                Intent intent = new Intent("com.valdalix.truckelves.installApp");
                intent.setPackage(service.getPackageName());
                // "DownLoad Info" is 1 with a path only when both hold; success with a null path,
                // or failure, both give 2.
                if (success) {
                    if (service.downloadPath != null) {
                        intent.putExtra("DownLoad Info", 1);
                        intent.putExtra("DownLoad Path", service.downloadPath);
                    } else {
                        intent.putExtra("DownLoad Info", 2);
                    }
                } else {
                    intent.putExtra("DownLoad Info", 2);
                }
                // FLAG_UPDATE_CURRENT lets a later call replace the extras of the pending intent
                // with request code 1.
                PendingIntent pi = PendingIntent.getBroadcast(service, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Addressed to InstallApkReceiver directly; it fires when the user dismisses the
                // notification.
                Intent cancelIntent = new Intent("com.valdalix.truckelves.installApp.cancel", null, service.getApplicationContext(), InstallApkReceiver.class);
                PendingIntent pi2 = PendingIntent.getBroadcast(service, 0, cancelIntent, 0);
                service.notificationBuilder.setContentIntent(pi);
                service.notificationBuilder.setDeleteIntent(pi2);
                // The final update may alert again, while progress updates alert only once.
                service.notificationBuilder.setOnlyAlertOnce(false);

            }

        } else {
            // During the download, tapping the notification does nothing.
            service.notificationBuilder.setContentIntent(null);
            service.notificationBuilder.setOnlyAlertOnce(true);
        }
        // Id 1 on every call replaces the same notification and keeps the service in the
        // foreground.
        service.startForeground(1, service.notificationBuilder.build());

    }

    /**
     * Has no members; each bind gets a new instance that offers only a connection.
     */
    public class UpdateBinder extends Binder {

    }

}
