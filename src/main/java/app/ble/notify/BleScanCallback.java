/*
 * Feeds FastBle scan results into the service's RssiFilter and reports scan start and end on the
 * "BleScanState" LiveEventBus channel as ScanState 1 and 4. The filter's devices map, keyed by
 * MAC, is cleared when a scan starts. It then keeps the latest BleDevice for each accepted
 * address.
 */
package app.ble.notify;

import com.clj.fastble.data.BleDevice;
import com.valdalix.truckelves.service.BleService;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.List;

import scan.RssiFilter;
import status.ScanState;

public class BleScanCallback extends com.clj.fastble.callback.BleScanCallback {

    public final BleService service;

    public BleScanCallback(BleService bleService) {
        this.service = bleService;
    }

    @Override
    public void onScanning(BleDevice bleDevice) {
        RssiFilter rssiFilter = service.rssiFilter;
        if (rssiFilter != null) {
            // Accepts a device only if a listener is set, its rssi is at least minRssi and it
            // has a name that starts with "GTP".
            if (bleDevice != null && rssiFilter.listener != null && bleDevice.rssi >= rssiFilter.minRssi && bleDevice.getName() != null && bleDevice.getName().startsWith("GTP")) {
                // 新设备或信号强度变化时通知
                if (rssiFilter.devices.containsKey(bleDevice.getMac())) {
                    if (rssiFilter.devices.get(bleDevice.getMac()).rssi != bleDevice.rssi) {
                        rssiFilter.devices.put(bleDevice.getMac(), bleDevice);
                        rssiFilter.listener.onDeviceDiscovered(bleDevice, true, true);
                    } else {
                        rssiFilter.devices.put(bleDevice.getMac(), bleDevice);
                        rssiFilter.listener.onDeviceDiscovered(bleDevice, true, false);
                    }
                } else {
                    rssiFilter.devices.put(bleDevice.getMac(), bleDevice);
                    rssiFilter.listener.onDeviceDiscovered(bleDevice, false, true);
                }
            }
        }
    }

    @Override
    public void onScanStarted(boolean isSuccess) {
        // Only a scan that started clears the found list and posts ScanState(1).
        if (isSuccess) {
            service.rssiFilter.devices.clear();
            LiveEventBus.get("BleScanState", ScanState.class).post(new ScanState(1));
        }
    }

    @Override
    public void onScanFinished(List<BleDevice> scanResultList) {
        LiveEventBus.get("BleScanState", ScanState.class).post(new ScanState(4));
    }
}
