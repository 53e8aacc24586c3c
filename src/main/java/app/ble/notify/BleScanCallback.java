package app.ble.notify;

import com.clj.fastble.data.BleDevice;
import com.valdalix.truckelves.service.BleService;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.List;

import l1.i_2;
import scan.RssiFilter;
import status.ScanState;

public class BleScanCallback extends i_2 {

    public final BleService service;

    public BleScanCallback(BleService bleService) {
        this.service = bleService;
    }

    @Override
    public void a(BleDevice bleDevice) {
        RssiFilter rssiFilter = service.rssiFilter;
        if (rssiFilter != null) {
            // Accepts a device only if a listener is set, its field c is at least minRssi and it
            // has a name that starts with "GTP".
            if (bleDevice != null && rssiFilter.listener != null && bleDevice.c >= rssiFilter.minRssi && bleDevice.c() != null && bleDevice.c().startsWith("GTP")) {
                // 新设备或信号强度变化时通知
                if (rssiFilter.devices.containsKey(bleDevice.b())) {
                    if (rssiFilter.devices.get(bleDevice.b()).c != bleDevice.c) {
                        rssiFilter.devices.put(bleDevice.b(), bleDevice);
                        ((ScanResultHandler) rssiFilter.listener).onDeviceDiscovered(bleDevice, true, true);
                    } else {
                        rssiFilter.devices.put(bleDevice.b(), bleDevice);
                        ((ScanResultHandler) rssiFilter.listener).onDeviceDiscovered(bleDevice, true, false);
                    }
                } else {
                    rssiFilter.devices.put(bleDevice.b(), bleDevice);
                    ((ScanResultHandler) rssiFilter.listener).onDeviceDiscovered(bleDevice, false, true);
                }
            }
        }
    }

    @Override
    public void b(boolean isSuccess) {
        // Only a scan that started clears the found list and posts ScanState(1).
        if (isSuccess) {
            service.rssiFilter.devices.clear();
            LiveEventBus.get("BleScanState", ScanState.class).post(new ScanState(1));
        }
    }

    @Override
    public void c(List<BleDevice> scanResultList) {
        // Posts ScanState(4) when the scan ends; the result list is not used.
        LiveEventBus.get("BleScanState", ScanState.class).post(new ScanState(4));
    }
}
