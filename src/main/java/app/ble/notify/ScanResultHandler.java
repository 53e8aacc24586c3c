/*
 * Listens to RssiFilter results. When it runs, it reposts the service's whole RssiFilter on
 * LiveEventBus, but only for a MAC that was not yet in the current scan's map.
 */
package app.ble.notify;

import com.clj.fastble.data.BleDevice;
import com.valdalix.truckelves.dialog.SelectListDialog;
import com.valdalix.truckelves.service.BleService;
import com.valdalix.truckelves.ui.setting.moreSettings.ControllerActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;

import scan.RssiFilter;

public final class ScanResultHandler implements RssiFilter.Listener, SelectListDialog.OnItemSelectListener {
    public final Object owner;

    @Override
    public void onDeviceDiscovered(BleDevice bleDevice, boolean known, boolean rssiChanged) {
        // owner must be a BleService when this runs, because it is cast without a check; an owner
        // that is a ControllerActivity makes the cast throw ClassCastException.
        BleService service = (BleService) owner;
        if (!known) {
            LiveEventBus.get(RssiFilter.class).post(service.rssiFilter);
        }
    }

    public ScanResultHandler(BleService service) {
        this.owner = service;
    }

    public ScanResultHandler(ControllerActivity activity) {
        this.owner = activity;
    }
}
