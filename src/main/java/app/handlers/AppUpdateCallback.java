/*
 * Handles the reply to an app-info request. It parses the cached string into AppJson, and when the
 * server code is 0 and the server versionCode is above the installed one, it shows a confirm popup
 * with the change notes; confirming runs UpdateConfirmCallback. A non-zero code shows the server
 * message as a toast, and an equal or older version shows the no-update toast. Request errors call
 * super and then show the failed-request toast.
 */
package app.handlers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.valdalix.truckelves.OtherActivity;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.jsonbean.AppJson;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.IProgressDialog;

import java.util.List;

import popup.DialogConfig;
import util.AppUtils;

public class AppUpdateCallback extends ProgressDialogCallBack {
    public final OtherActivity activity;

    public AppUpdateCallback(OtherActivity activity,
                             IProgressDialog progressDialog, boolean showProgress, boolean isCancelable) {
        super(progressDialog, showProgress, isCancelable);
        this.activity = activity;
    }

    @Override
    public void onError(ApiException e) {
        super.onError(e);
        ToastUtils.show(R.string.network_request_failed);
    }

    @Override
    public void onSuccess(Object o) {
        // Any exception from parsing onward shows the same message as a failed request.
        CacheResult cacheResult = (CacheResult) o;
        Gson gson = new Gson();
        try {
            AppJson jsonBean = gson.fromJson((String) cacheResult.data, AppJson.class);
            if (jsonBean.getCode() != 0) {
                ToastUtils.show(jsonBean.getMsg());
            } else {
                int latestVersion = jsonBean.getVersionCode();
                OtherActivity activity = this.activity;
                int currentVersion;
                try {
                    PackageManager manager = activity.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
                    currentVersion = info.versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the installed version can't be read, 999 is used, so only a server
                    // versionCode above 999 shows the popup: 1000 shows it, 50 doesn't.
                    currentVersion = 999;
                }
                if (latestVersion > currentVersion) {
                    List<String> contentList;
                    StringBuilder sb = new StringBuilder();
                    // A Chinese locale gets the ZH change notes, and every other locale gets the
                    // EN list.
                    if (AppUtils.isChinese(activity)) {
                        contentList = jsonBean.getModifyContentZH();
                    } else {
                        contentList = jsonBean.getModifyContentEN();
                    }
                    // The notes are joined with the platform line separator and nothing is added
                    // after the last one, so ["a","b"] becomes "a", a line break, then "b". An
                    // empty list gives empty content, and a null list throws into the outer catch.
                    for (int i = 0; i < contentList.size(); i++) {
                        sb.append(contentList.get(i));
                        if (i < contentList.size() - 1) {
                            sb.append(System.lineSeparator());
                        }
                    }
                    DialogConfig config = new DialogConfig();
                    config.backgroundColor = activity.getResources().getColor(R.color.baseTransparentBg);
                    // Only the back press is disabled here; touching outside is left at the
                    // config's default.
                    config.dismissOnBackPressed = Boolean.FALSE;
                    // The version name is appended directly to the localized title, with no
                    // separator added.
                    String title = activity.getString(R.string.dialogTitleOtherSettingsUpdate) + jsonBean.getVersionName();
                    String content = sb.toString();
                    // The confirm action receives this handler, for its activity, and the parsed
                    // bean, which supplies the md5 and the download URL.
                    UpdateConfirmCallback confirmCallback = new UpdateConfirmCallback(AppUpdateCallback.this, jsonBean);
                    ConfirmPopupView popupView = new ConfirmPopupView(activity, 0);
                    popupView.title = title;
                    popupView.content = content;
                    popupView.hint = null;
                    popupView.cancelText = null;
                    popupView.confirmText = null;
                    popupView.cancelListener = null;
                    popupView.confirmListener = confirmCallback;
                    popupView.isHideCancel = false;
                    popupView.popupInfo = config;
                    popupView.show();
                } else {
                    ToastUtils.show(R.string.toastCurrentNotUpdate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(R.string.network_request_failed);
        }
    }
}
