/*
 * Observes a stream of permission results for MainActivity. onNext shows a toast for each denial
 * and only logs a grant, with the messages split into storage and, for every other permission,
 * location. onSubscribe stores the Disposable in activity.worker. onComplete then decides the next
 * step from the fine-location grant: if it is granted, it prompts for location services and
 * Bluetooth when they are off and binds BleService once both are on; if it isn't, it shows a popup
 * whose only button finishes the activity.
 */
package app.handlers;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valdalix.truckelves.MainActivity;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.impl.ConfirmPopupView;

import popup.DialogConfig;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import permission.PermissionResult;
import popup.ConfirmCallback;
import util.AppUtils;

public class PermissionRequestObserver implements Observer<PermissionResult> {
    public final MainActivity activity;

    public PermissionRequestObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        if (activity.permissionHelper.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // With location services off, the popup's confirm opens the settings under request
            // code 1, and its cancel finishes the activity.
            if (!AppUtils.isLocationEnabled(activity)) {
                DialogConfig config = new DialogConfig();
                config.backgroundColor = activity.getResources().getColor(R.color.baseTransparentBg);
                String title = activity.getString(R.string.dialogTitleLocationSettings);
                String content = activity.getString(R.string.dialogContentLocationSettings);
                LocationSettingsCallback confirmCallback = new LocationSettingsCallback(activity);
                FinishActivityCallback cancelCallback = new FinishActivityCallback(activity);
                ConfirmPopupView popupView = new ConfirmPopupView(activity, 0);
                popupView.title = title;
                popupView.content = content;
                popupView.hint = null;
                popupView.cancelText = null;
                popupView.confirmText = null;
                popupView.cancelListener = cancelCallback;
                popupView.confirmListener = confirmCallback;
                popupView.isHideCancel = false;
                popupView.popupInfo = config;
                popupView.show();
            }
            // This check is independent of the one above, so one pass can raise both the location
            // popup and the Bluetooth enable request, which uses code 0.
            if (!AppUtils.isBluetoothEnabled(activity)) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(intent, 0);
            }
            // Both already on: no request result will come back, so bind now as onActivityResult does.
            if (AppUtils.isBluetoothEnabled(activity) && AppUtils.isLocationEnabled(activity) && !activity.serviceBound) {
                activity.serviceConnection = new EmptyServiceConnection(activity);
                // serviceBound takes the return value of bindService, so a failed bind leaves it
                // false and a later pass can try again, while a true value stops a second bind.
                activity.serviceBound = activity.bindService(new Intent(activity, BleService.class), activity.serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            DialogConfig config = new DialogConfig();
            config.backgroundColor = activity.getResources().getColor(R.color.baseTransparentBg);
            // The popup is mandatory and ignores back presses and outside touches, so the user
            // can't skip it.
            config.mandatory = true;
            config.dismissOnBackPressed = config.dismissOnTouchOutside = Boolean.FALSE;
            String title = activity.getString(R.string.dialogTitleLocationSettings);
            String content = activity.getString(R.string.dialogContentLocationEnable);
            ConfirmCallback confirmCallback = new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    activity.finish();
                }
            };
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
            // This overrides the false set two lines above, hiding cancel, so confirming and
            // finishing the activity is the only way out.
            popupView.isHideCancel = true;
            popupView.show();
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // Under the RxJava Observer contract, onComplete doesn't follow onError, so a failed
        // request shows this toast and none of the follow-up dialogs.
        ToastUtils.show(R.string.toastAlotRequestError);
    }

    @Override
    public void onNext(@NonNull PermissionResult result) {
        // Only WRITE_EXTERNAL_STORAGE is matched by name; any other permission gets the location
        // messages. rationale true means the request may be asked again, and false means it was
        // denied for good.
        if (result.permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (result.granted) {
                Log.e(activity.className, "存储权限通过");
            } else if (result.rationale) {
                ToastUtils.show(R.string.storage_permission_denied);
            } else {
                ToastUtils.show(R.string.storage_permission_denied_forever);
            }
        } else {
            if (result.granted) {
                Log.e(activity.className, "定位权限通过");
            } else if (result.rationale) {
                ToastUtils.show(R.string.location_permission_denied);
            } else {
                ToastUtils.show(R.string.location_permission_denied_forever);
            }
        }
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // The subscription goes into activity.worker so the activity can cancel the request.
        activity.worker.add(d);
    }
}
