// Stand-in for the FastBle library (not served here): the BLE scanner, one for the app
// (o1.e_2.b_2.a). Scans with BluetoothLeScanner, keeps the devices that fit the rule (service
// UUID advertised, name prefix, MAC) and reports them on the main thread until the time-out or b().
package o1;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class e_2 {
    public static class b_2 {
        public static final e_2 a = new e_2();
    }

    /** 1 idle, 2 scanning. */
    public int a = 1;
    public UUID[] b;
    public String[] c;
    public String d;
    public boolean e;
    /** The scan-only callback, or null. */
    public l1.i_2 f;
    /** The scan-and-connect callback, or null. */
    public l1.h_2 g;
    /** Devices that fitted, by MAC. */
    public final LinkedHashMap<String, BleDevice> h = new LinkedHashMap<>();
    public final Handler i = new Handler(Looper.getMainLooper());
    public BluetoothLeScanner j;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            b();
        }
    };

    private final ScanCallback leCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            i.post(new Runnable() {
                @Override
                public void run() {
                    found(result);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            p1.a_2.a("scan failed " + errorCode);
            i.post(timeout);
        }
    };

    /** Scans; the callback hears b(started), a(device) for each fit and c(all) at the end. */
    public void a(UUID[] uuids, String[] names, String mac, boolean autoConnect, boolean needConnect, long time,
                  l1.i_2 callback) {
        f = callback;
        g = null;
        start(uuids, names, mac, autoConnect, time);
    }

    /** Scans for the first device that fits, then connects to it (g(device), then the connect callbacks). */
    public void a(UUID[] uuids, String[] names, String mac, boolean autoConnect, boolean needConnect, long time,
                  l1.h_2 callback) {
        f = null;
        g = callback;
        start(uuids, names, mac, autoConnect, time);
    }

    private void start(UUID[] uuids, String[] names, String mac, boolean autoConnect, long time) {
        BluetoothAdapter adapter = j1.a_2.a_3.a.c;
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (a != 1 || scanner == null) {
            p1.a_2.a("scan action already exists or no scanner");
            started(false);
            return;
        }
        b = uuids;
        c = names;
        d = mac;
        e = autoConnect;
        h.clear();
        a = 2;
        j = scanner;
        started(true);
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                leCallback);
        if (time > 0) {
            i.postDelayed(timeout, time);
        }
    }

    private void started(final boolean success) {
        final l1.i_2 scanCallback = f;
        final l1.h_2 connectCallback = g;
        i.post(new Runnable() {
            @Override
            public void run() {
                if (scanCallback != null) {
                    scanCallback.b(success);
                } else if (connectCallback != null) {
                    connectCallback.b(success);
                }
            }
        });
    }

    private void found(ScanResult result) {
        if (a != 2 || result.getDevice() == null) {
            return;
        }
        ScanRecord record = result.getScanRecord();
        BleDevice device = new BleDevice(result.getDevice(), result.getRssi(),
                record == null ? null : record.getBytes(), result.getTimestampNanos());
        if (d != null && !d.isEmpty() && !d.equalsIgnoreCase(device.b())) {
            return;
        }
        if (c != null && c.length > 0) {
            String name = device.c();
            if (name == null && record != null) {
                name = record.getDeviceName();
            }
            boolean fits = false;
            for (String prefix : c) {
                fits |= name != null && prefix != null && name.startsWith(prefix);
            }
            if (!fits) {
                return;
            }
        }
        if (b != null && b.length > 0) {
            List<ParcelUuid> advertised = record == null ? null : record.getServiceUuids();
            boolean fits = false;
            for (UUID uuid : b) {
                fits |= advertised != null && advertised.contains(new ParcelUuid(uuid));
            }
            if (!fits) {
                return;
            }
        }
        h.put(device.b(), device);
        if (f != null) {
            f.a(device);
        } else if (g != null) {
            l1.h_2 callback = g;
            callback.a(device);
            stop();
            callback.g(device);
            j1.a_2.a_3.a.a(device, callback);
        }
    }

    private void stop() {
        a = 1;
        i.removeCallbacks(timeout);
        if (j != null) {
            j.stopScan(leCallback);
        }
    }

    /** Stops a running scan; the callback hears the end. */
    public void b() {
        if (a != 2) {
            return;
        }
        stop();
        if (f != null) {
            f.c(new ArrayList<>(h.values()));
        } else if (g != null) {
            g.g(null);
        }
    }
}
