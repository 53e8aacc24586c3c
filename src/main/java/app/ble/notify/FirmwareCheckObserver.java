/*
 * Acts on a Boolean firmware check result. True calls BleService.startFirmwareUpgrade with the
 * stored device address. False calls it with null and shows an upgrade failure toast. The
 * subscription is added to service.disposables, an error only clears service.upgrading, and
 * onComplete does nothing.
 */
package app.ble.notify;

import androidx.annotation.NonNull;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;
import com.hjq.toast.ToastUtils;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

public class FirmwareCheckObserver implements Observer<Boolean> {

    public final BleService service;
    public final String deviceAddress;

    public FirmwareCheckObserver(BleService service, String deviceAddress) {
        this.service = service;
        this.deviceAddress = deviceAddress;
    }

    @Override
    public void onSubscribe(@NonNull Disposable disposable) {
        service.disposables.add(disposable);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        service.upgrading = false;
    }

    @Override
    public void onNext(@NonNull Boolean fileMatches) {
        if (fileMatches) {
            BleService.startFirmwareUpgrade(service, deviceAddress);
        } else {
            BleService.startFirmwareUpgrade(service, null);
            ToastUtils.show(R.string.upgrade_initiate_failed);
        }
    }

    @Override
    public void onComplete() {

    }
}
