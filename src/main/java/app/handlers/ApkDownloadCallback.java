/*
 * Shows a modal loading popup while a file downloads and replaces its title with a percentage as
 * bytes arrive. On success it dismisses the popup and starts the activity that
 * AppUtils.getFileIntent builds for the saved path; on failure it dismisses the popup and shows a
 * toast. onStart creates the popup and stores it in loadingView, which update, onComplete and
 * onError all read, so onStart must run before them. The activity is reached through
 * downloadTask.task.activity.
 */
package app.handlers;

import android.app.Activity;
import android.content.Intent;

import com.valdalix.truckelves.ManualDownloadConsumer;
import com.valdalix.truckelves.OtherActivity;
import com.valdalix.truckelves.R;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import popup.DialogConfig;
import util.AppUtils;

public class ApkDownloadCallback extends DownloadProgressCallBack<String> {
    public final ManualDownloadConsumer downloadTask;
    public LoadingPopupView loadingView;

    public ApkDownloadCallback(ManualDownloadConsumer consumer) {
        this.downloadTask = consumer;
    }

    @Override
    public void onStart() {
        // 下载开始
        OtherActivity activity = downloadTask.task.activity;
        DialogConfig config = new DialogConfig();
        config.backgroundColor = activity.getResources().getColor(R.color.baseTransparentBg);
        // Back presses and touches outside are both disabled, so within this class the popup
        // closes only in onComplete or onError.
        config.dismissOnTouchOutside = config.dismissOnBackPressed = Boolean.FALSE;
        String title = activity.getString(R.string.dialogTitleDownloadApkProgress);
        // The title starts as the download-progress string, and the first update call overwrites
        // it with a bare percentage.
        LoadingPopupView view = new LoadingPopupView(activity, 0);
        view.setTitle(title);
        view.popupInfo = config;
        loadingView = view;
        view.show();
    }

    @Override
    public void update(long bytesRead, long contentLength, boolean done) {
        // The percentage is computed from bytes: 512 of 2048 gives 25. Multiplying before dividing
        // keeps integer precision. An unknown or zero length shows 0.
        int progress = contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : 0;
        loadingView.setTitle(progress + "%");
    }

    @Override
    public void onComplete(String path) {
        // 下载完成
        loadingView.dismiss();
        Activity activity = downloadTask.task.activity;
        Intent intent = AppUtils.getFileIntent(activity, path);
        // The intent is started from the download task's activity, so the file opens on top of the
        // screen that asked for it.
        activity.startActivity(intent);
    }

    @Override
    public void onError(ApiException e) {
        loadingView.dismiss();
        ToastUtils.show(R.string.download_failed);
    }
}
