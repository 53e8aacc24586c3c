/*
 * Handles the reply of a firmware version check: on success it parses the JSON text into a
 * FirmwareJson, compares its version code with the local one given at construction, and shows
 * either a confirm popup listing the changes or a toast saying the firmware is current. The
 * popup's confirm button hands the parsed firmware to FirmwareConfirmAction, which carries on
 * toward the download. Network errors and exceptions from parsing or building the popup end in the
 * same failure toast.
 */
package firmware;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.jsonbean.FirmwareJson;
import com.valdalix.truckelves.ui.setting.SettingFragment;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.IProgressDialog;
import popup.DialogConfig;
import util.AppUtils;

import java.util.List;

public class FirmwareCheckCallback extends ProgressDialogCallBack {
    public final int localVersionCode;
    public final SettingFragment fragment;

    /**
     * The three dialog arguments go to the parent callback; localVersionCode is the value every
     * reply is compared against.
     */
    public FirmwareCheckCallback(SettingFragment fragment, IProgressDialog progressDialog, boolean isShow, boolean isAutoDismiss, int localVersionCode) {
        super(progressDialog, isShow, isAutoDismiss);
        this.fragment = fragment;
        this.localVersionCode = localVersionCode;
    }

    @Override
    public void onError(ApiException e) {
        super.onError(e);

        ToastUtils.show(R.string.network_request_failed);
    }

    @Override
    public void onSuccess(Object o) {
        // The reply's data is read as the raw JSON string; this cast sits before the try, so only
        // the steps inside it fall to the catch below.
        CacheResult result = (CacheResult) o;
        Gson gson = new Gson();
        try {

            FirmwareJson firmware = gson.fromJson((String) result.data, FirmwareJson.class);
            // Only a strictly higher remote code counts as an update, so an equal code leads to
            // the "latest" toast.
            if (firmware.getVersionCode() > localVersionCode) {
                StringBuilder content = new StringBuilder();
                List<String> modifyContent;
                // The Chinese change list is used when AppUtils reports a Chinese locale, the
                // English one for every other locale.
                if (AppUtils.isChinese(this.fragment.requireContext())) {
                    modifyContent = firmware.getModifyContentZH();
                } else {
                    modifyContent = firmware.getModifyContentEN();
                }

                // Items are joined with the line separator between them and none after the last,
                // so ["Fix A", "Add B"] gives two lines and an empty list gives an empty message.
                for (int i = 0; i < modifyContent.size(); i++) {
                    content.append(modifyContent.get(i));
                    if (i < modifyContent.size() - 1) {
                        content.append(System.lineSeparator());
                    }
                }
                FragmentActivity activity = this.fragment.getActivity();
                DialogConfig dialogConfig = new DialogConfig();
                dialogConfig.backgroundColor = this.fragment.getResources().getColor(R.color.colorPrimary);
                dialogConfig.dismissOnTouchOutside = false;
                // The version name is appended directly to the resource text, with no separator
                // added here.
                String title = this.fragment.getString(R.string.firmware_new_version) + firmware.getVersionName();
                String msg = content.toString();
                FirmwareConfirmAction onConfirm = new FirmwareConfirmAction(this, firmware);
                ConfirmPopupView popupView = new ConfirmPopupView(activity, 0);
                popupView.title = title;
                popupView.content = msg;
                popupView.hint = null;
                popupView.cancelText = null;
                popupView.confirmText = null;
                popupView.cancelListener = null;
                // Only the confirm action is set; the cancel listener and custom button texts stay
                // null.
                popupView.confirmListener = onConfirm;
                popupView.isHideCancel = false;
                popupView.popupInfo = dialogConfig;
                popupView.show();
            } else {
                ToastUtils.show(R.string.firmware_latest);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(R.string.network_request_failed);
        }

    }
}
