/*
 * Tracks the firmware download started through DownloadConfirmListener: onStart shows a loading
 * popup, onComplete saves the downloaded path and the listener's extra value in the "config"
 * preferences and passes the path to SettingFragment.sendHandshake, and onError shows a failure
 * toast. Both end callbacks dismiss the popup kept in dialog, so they rely on onStart having run
 * first.
 */
package firmware;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.ui.setting.DownloadConfirmListener;
import com.valdalix.truckelves.ui.setting.SettingFragment;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;
import popup.DialogConfig;


public class FirmwareDownloadCallback extends DownloadProgressCallBack<String> {
    /**
     * Assigned only in onStart and null before it.
     */
    public LoadingPopupView dialog;
    public final DownloadConfirmListener downloadSubscriber;

    public FirmwareDownloadCallback(DownloadConfirmListener downloadConfirmListener) {
        super();
        this.downloadSubscriber = downloadConfirmListener;
    }

    /**
     * Progress is ignored; the popup shows just its title.
     */
    @Override
    public void update(long bytesRead, long contentLength, boolean done) {
    }

    @Override
    public void onStart() {
        FragmentActivity activity = this.downloadSubscriber.fragment.getActivity();
        DialogConfig dialogConfig = new DialogConfig();
        dialogConfig.backgroundColor = this.downloadSubscriber.fragment.getResources().getColor(R.color.colorPrimary);
        dialogConfig.dismissOnTouchOutside = false;
        // The back key may close the popup, but a touch outside it may not.
        dialogConfig.dismissOnBackPressed = true;
        String title = this.downloadSubscriber.fragment.getString(R.string.download_in_progress);
        LoadingPopupView popupView = new LoadingPopupView(activity, 0);
        popupView.setTitle(title);
        popupView.popupInfo = dialogConfig;
        dialog = popupView;
        popupView.show();
    }

    @Override
    public void onComplete(String path) {
        // Preferences are written only while the fragment still has an activity; dismissing the
        // popup and the handshake happen either way.
        if (this.downloadSubscriber.fragment.getActivity() != null) {
            SharedPreferences sharedPreferences = this.downloadSubscriber.fragment.getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("FirmwarePath", path);
            // The listener's extra value is stored under the FirmwareMD5 key next to the path.
            editor.putString("FirmwareMD5", this.downloadSubscriber.extra);
            // apply queues the write without waiting for it, so the handshake below starts without
            // waiting for the disk.
            editor.apply();
        }
        dialog.dismiss();
        SettingFragment.sendHandshake(this.downloadSubscriber.fragment, path);
    }

    @Override
    public void onError(ApiException e) {
        dialog.dismiss();
        ToastUtils.show(R.string.download_failed);
    }
}
