package app.ble.notify;

import androidx.lifecycle.Observer;

import com.clj.fastble.data.BleDevice;
import com.valdalix.truckelves.service.BleService;

import java.util.UUID;

import connection.BleCommandEvent;

/**
 * Dispatches BleEventData by type; types without a case, such as 5 and 6, are ignored.
 */
public final class BleEventObserver implements Observer {
    public final BleService service;

    @Override
    public final void onChanged(Object obj) {
        BleCommandEvent eventData = (BleCommandEvent) obj;
        switch (eventData.type) {
            case 0: {
                o1.e_2 scanner = o1.e_2.b_2.a;
                // Calls b() on an existing scanner whose a is not 1 before the new scan is set up.
                if (scanner != null && scanner.a != 1) {
                    scanner.b();
                }
                // 按服务 UUID 和名称前缀过滤扫描
                UUID[] serviceUuids = {UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")};
                String[] names = {"GTP"};
                o1.d_2 scanRule = new o1.d_2();
                scanRule.a = serviceUuids;
                scanRule.b = names;
                scanRule.c = null;
                scanRule.d = false;
                scanRule.e = true;
                scanRule.f = 10000L;
                j1.a_2 manager = j1.a_2.a_3.a;
                manager.b = scanRule;
                // A scan needs service.scanCallback; if it is null this throws before any scan
                // starts.
                l1.i_2 callback = service.connectCallback;
                if (callback == null) {
                    throw new IllegalArgumentException("BleScanCallback can not be Null!");
                }
                // With Bluetooth off the callback gets b(false), which leaves the found devices
                // and the scan state as they are.
                if (!manager.d()) {
                    p1.a_2.a("Bluetooth not enable!");
                    ((BleScanCallback) callback).b(false);
                } else {
                    o1.d_2 rule = manager.b;
                    scanner.a(rule.a, rule.b, rule.c, rule.e, false, rule.f, callback);
                }
                break;
            }
            case 1:
                o1.e_2.b_2.a.b();
                break;
            case 2: {
                j1.a_2 manager = j1.a_2.a_3.a;
                // Calls b() on the scanner and the manager before connecting; a null device stops
                // after these calls.
                o1.e_2.b_2.a.b();
                manager.b();
                BleDevice device = eventData.device;
                if (device != null) {
                    manager.a(device, service.scanCallback);
                }
                break;
            }
            case 3:
                j1.a_2.a_3.a.b();
                break;
            case 4: {
                byte[] data = eventData.data;
                // data[1] picks the write path, so data needs at least two bytes. 12 is written at
                // once; 28 and all other values use writeWithRetry with different timing.
                if (data[1] == 12) {
                    service.sendData(data);
                } else if (data[1] == 28) {
                    service.sendCommand(data, 200L, 3, 1000, service.upgradeCallback);
                } else {
                    service.sendCommand(data, 1000L, 3, 0, service.upgradeCallback);
                }
                break;
            }
            case 7:
                // Types 7 and 8 only store the mode; nothing is written.
                service.connectState = 7;
                break;
            case 8:
                service.connectState = 8;
                break;
            case 9:
                service.writeRepeated(eventData.data, 100L, 3);
                break;
        }
    }

    public BleEventObserver(BleService service) {
        this.service = service;
    }
}
