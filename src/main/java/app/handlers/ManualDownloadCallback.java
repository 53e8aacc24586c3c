/*
 * Handles the reply to a manual-info request by parsing it into ManualJson. When the server code
 * is 0, it checks the MD5 of the file at manualDir plus fileName against the server's manualMd5
 * and hands the result to ManualDownloadConsumer together with this callback, the path and the
 * bean. The subscription is kept in activity.disposables. A non-zero code shows the server message
 * as a toast.
 */
package app.handlers;

import com.google.gson.Gson;
import com.valdalix.truckelves.ManualDownloadConsumer;
import com.valdalix.truckelves.OtherActivity;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.jsonbean.ManualJson;
import com.hjq.toast.ToastUtils;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.IProgressDialog;

import java.io.File;

import io.reactivex.disposables.Disposable;
import utils.DownloadUtils;

public class ManualDownloadCallback extends ProgressDialogCallBack {
    public final OtherActivity activity;
    public final String fileName;

    public ManualDownloadCallback(OtherActivity activity,
                                  IProgressDialog progressDialog, boolean isShow, boolean isCancelable, String fileName) {
        super(progressDialog, isShow, isCancelable);
        this.activity = activity;
        this.fileName = fileName;
    }

    /**
     * Http Error 错误
     */
    @Override
    public void onError(ApiException e) {
        // super.onError runs first so the base callback does its own error handling before the
        // toast.
        super.onError(e);
        ToastUtils.show(R.string.network_request_failed);
    }

    /**
     * 请求返回成功
     */
    @Override
    public void onSuccess(Object o) {
        CacheResult cacheResult = (CacheResult) o;
        Gson gson = new Gson();
        try {
            ManualJson jsonBean = gson.fromJson((String) cacheResult.data, ManualJson.class);
            if (jsonBean.getCode() != 0) {
                ToastUtils.show(jsonBean.getMsg());
            } else {
                // The path is manualDir, the separator, then fileName, and the same string goes to
                // both the MD5 check and the consumer, so both refer to one file.
                String path = activity.manualDir + File.separator + fileName;
                Disposable disposable = DownloadUtils.checkFileMd5(path,
                        jsonBean.getManualMd5()).subscribe(new ManualDownloadConsumer(
                        ManualDownloadCallback.this, path, jsonBean));
                activity.disposables.add(disposable);
            }
        } catch (Exception e) {
            // Parse failures and setup failures show the same message as a failed request.
            e.printStackTrace();
            ToastUtils.show(R.string.network_request_failed);
        }
    }
}
