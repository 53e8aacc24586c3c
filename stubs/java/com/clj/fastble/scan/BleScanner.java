// Stand-in for the FastBle library (not served here): the BLE scanner, one for the app
// (BleScanner.getInstance()). Scans with BluetoothLeScanner, keeps the devices that fit the rule (service
// UUID advertised, name prefix, MAC) and reports them on the main thread until the time-out or stopLeScan().
package com.clj.fastble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.utils.BleLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class BleScanner {
    private static class BleScannerHolder {
        private static final BleScanner sBleScanner = new BleScanner();
    }

    public static BleScanner getInstance() {
        return BleScannerHolder.sBleScanner;
    }

    /** 1 idle, 2 scanning. */
    public int scanState = 1;
    public UUID[] serviceUuids;
    public String[] deviceNames;
    public String deviceMac;
    public boolean autoConnect;
    /** The scan-only callback, or null. */
    public BleScanCallback scanCallback;
    /** The scan-and-connect callback, or null. */
    public BleScanAndConnectCallback scanAndConnectCallback;
    /** Devices that fitted, by MAC. */
    public final LinkedHashMap<String, BleDevice> foundDevices = new LinkedHashMap<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public BluetoothLeScanner leScanner;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopLeScan();
        }
    };

    private final ScanCallback leCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    found(result);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            BleLog.i("scan failed " + errorCode);
            mainHandler.post(timeout);
        }
    };

    /**
     * Scans; the callback hears onScanStarted(started), onScanning(device) for each fit and
     * onScanFinished(all) at the end.
     */
    public void scan(UUID[] uuids, String[] names, String mac, boolean autoConnect, boolean needConnect, long time,
                     BleScanCallback callback) {
        scanCallback = callback;
        scanAndConnectCallback = null;
        start(uuids, names, mac, autoConnect, time);
    }

    /**
     * Scans for the first device that fits, then connects to it (onScanFinished(device), then the
     * connect callbacks).
     */
    public void scanAndConnect(UUID[] uuids, String[] names, String mac, boolean autoConnect, boolean needConnect,
                               long time, BleScanAndConnectCallback callback) {
        scanCallback = null;
        scanAndConnectCallback = callback;
        start(uuids, names, mac, autoConnect, time);
    }

    private void start(UUID[] uuids, String[] names, String mac, boolean autoConnect, long time) {
        BluetoothAdapter adapter = BleManager.getInstance().bluetoothAdapter;
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanState != 1 || scanner == null) {
            BleLog.i("scan action already exists or no scanner");
            started(false);
            return;
        }
        serviceUuids = uuids;
        deviceNames = names;
        deviceMac = mac;
        this.autoConnect = autoConnect;
        foundDevices.clear();
        scanState = 2;
        leScanner = scanner;
        started(true);
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                leCallback);
        if (time > 0) {
            mainHandler.postDelayed(timeout, time);
        }
    }

    private void started(final boolean success) {
        final BleScanCallback scanCallback = this.scanCallback;
        final BleScanAndConnectCallback connectCallback = scanAndConnectCallback;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scanCallback != null) {
                    scanCallback.onScanStarted(success);
                } else if (connectCallback != null) {
                    connectCallback.onScanStarted(success);
                }
            }
        });
    }

    private void found(ScanResult result) {
        if (scanState != 2 || result.getDevice() == null) {
            return;
        }
        ScanRecord record = result.getScanRecord();
        BleDevice device = new BleDevice(result.getDevice(), result.getRssi(),
                record == null ? null : record.getBytes(), result.getTimestampNanos());
        if (deviceMac != null && !deviceMac.isEmpty() && !deviceMac.equalsIgnoreCase(device.getMac())) {
            return;
        }
        if (deviceNames != null && deviceNames.length > 0) {
            String name = device.getName();
            if (name == null && record != null) {
                name = record.getDeviceName();
            }
            boolean fits = false;
            for (String prefix : deviceNames) {
                // Names match here by prefix whatever the fuzzy setting, whereas FastBle matches a
                // name exactly, or by containment only when fuzzy scanning is asked for.
                fits |= name != null && prefix != null && name.startsWith(prefix);
            }
            if (!fits) {
                return;
            }
        }
        if (serviceUuids != null && serviceUuids.length > 0) {
            List<ParcelUuid> advertised = record == null ? null : record.getServiceUuids();
            boolean fits = false;
            for (UUID uuid : serviceUuids) {
                fits |= advertised != null && advertised.contains(new ParcelUuid(uuid));
            }
            if (!fits) {
                return;
            }
        }
        foundDevices.put(device.getMac(), device);
        if (scanCallback != null) {
            scanCallback.onScanning(device);
        } else if (scanAndConnectCallback != null) {
            BleScanAndConnectCallback callback = scanAndConnectCallback;
            callback.onScanning(device);
            stop();
            callback.onScanFinished(device);
            BleManager.getInstance().connect(device, callback);
        }
    }

    private void stop() {
        scanState = 1;
        mainHandler.removeCallbacks(timeout);
        if (leScanner != null) {
            leScanner.stopScan(leCallback);
        }
    }

    /** Stops a running scan; the callback hears the end. */
    public void stopLeScan() {
        if (scanState != 2) {
            return;
        }
        stop();
        if (scanCallback != null) {
            scanCallback.onScanFinished(new ArrayList<>(foundDevices.values()));
        } else if (scanAndConnectCallback != null) {
            scanAndConnectCallback.onScanFinished(null);
        }
    }
}
