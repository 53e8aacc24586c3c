/*
 * Turns each BleCommandEvent into BleService and FastBle calls. Type 0 starts a filtered scan, 1
 * stops scanning, 2 connects to the event's device, 3 disconnects all devices, 4 and 9 write the
 * event's bytes, and 7 and 8 copy the type into service.connectState. The scan and GATT callbacks
 * come from the service, so they must be set before events of type 0 or 2 arrive. A missing scan
 * callback throws IllegalArgumentException.
 */
package app.ble.notify;

import androidx.lifecycle.Observer;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.scan.BleScanner;
import com.clj.fastble.utils.BleLog;
import com.valdalix.truckelves.service.BleService;

import java.util.UUID;

import connection.BleCommandEvent;

/**
 * Dispatches BleCommandEvent by type; types without a case, such as 5 and 6, are ignored.
 */
public final class BleEventObserver implements Observer<BleCommandEvent> {
    public final BleService service;

    @Override
    public final void onChanged(BleCommandEvent eventData) {
        switch (eventData.type) {
            case 0: {
                BleScanner scanner = BleScanner.getInstance();
                // Stops a scan that is still running before the new scan is set up.
                if (scanner != null && scanner.scanState != 1) {
                    scanner.stopLeScan();
                }
                // 按服务 UUID 和名称前缀过滤扫描
                UUID[] serviceUuids = {UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")};
                String[] names = {"GTP"};
                BleScanRuleConfig scanRule = new BleScanRuleConfig();
                scanRule.serviceUuids = serviceUuids;
                scanRule.deviceNames = names;
                scanRule.deviceMac = null;
                scanRule.fuzzy = false;
                scanRule.autoConnect = true;
                scanRule.scanTimeOut = 10000L;
                BleManager manager = BleManager.getInstance();
                // The rule is stored on the manager and read back below to build the scan call, so
                // these values decide the scan; scanTimeOut of 10000 is in milliseconds, which
                // gives ten seconds.
                manager.bleScanRuleConfig = scanRule;
                com.clj.fastble.callback.BleScanCallback callback = service.scanCallback;
                if (callback == null) {
                    throw new IllegalArgumentException("BleScanCallback can not be Null!");
                }
                // With Bluetooth off the callback gets onScanStarted(false), which leaves the found devices
                // and the scan state as they are.
                if (!manager.isBlueEnable()) {
                    BleLog.i("Bluetooth not enable!");
                    callback.onScanStarted(false);
                } else {
                    BleScanRuleConfig rule = manager.bleScanRuleConfig;
                    scanner.scan(rule.serviceUuids, rule.deviceNames, rule.deviceMac, rule.autoConnect, false,
                            rule.scanTimeOut, callback);
                }
                break;
            }
            case 1:
                // Type 1 only stops the scan and leaves existing connections as they are.
                BleScanner.getInstance().stopLeScan();
                break;
            case 2: {
                BleManager manager = BleManager.getInstance();
                // Stops the scan and disconnects every device before connecting; a null device
                // stops after these calls.
                BleScanner.getInstance().stopLeScan();
                manager.disconnectAllDevice();
                BleDevice device = eventData.device;
                if (device != null) {
                    manager.connect(device, service.gattCallback);
                }
                break;
            }
            case 3:
                BleManager.getInstance().disconnectAllDevice();
                break;
            case 4: {
                // data must hold at least two bytes, because its second byte picks the write path.
                // Only 28 gets the shorter first argument of 200 and a last argument of 1000.
                // Every other value except 12 gets 1000 and 0.
                byte[] data = eventData.data;
                if (data[1] == 12) {
                    service.sendData(data);
                } else if (data[1] == 28) {
                    service.sendCommand(data, 200L, 3, 1000, service.sendStateListener);
                } else {
                    service.sendCommand(data, 1000L, 3, 0, service.sendStateListener);
                }
                break;
            }
            case 7:
                service.connectState = 7;
                break;
            case 8:
                service.connectState = 8;
                break;
            case 9:
                // Type 9 hands the same bytes to writeRepeated with 100 and 3 instead of taking
                // the sendData or sendCommand paths of type 4.
                service.writeRepeated(eventData.data, 100L, 3);
                break;
        }
    }

    public BleEventObserver(BleService service) {
        this.service = service;
    }
}
