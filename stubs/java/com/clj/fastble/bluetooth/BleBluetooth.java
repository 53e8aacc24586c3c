// Stand-in for the FastBle library (not served here): the link to one device. Connects with
// BluetoothDevice.connectGatt, discovers the services and hands the GATT events to the callbacks,
// always on the main thread.
package com.clj.fastble.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.GattException;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.exception.TimeoutException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleBluetooth {
    public final BleDevice bleDevice;
    /** Notify callbacks by characteristic UUID (callers lock this object to change it). */
    public final HashMap<String, BleNotifyCallback> bleNotifyCallbackHashMap = new HashMap<>();
    /** Write callbacks by characteristic UUID. */
    public final HashMap<String, BleWriteCallback> bleWriteCallbackHashMap = new HashMap<>();
    /** The GATT link; null once closed. */
    public BluetoothGatt bluetoothGatt;
    /** The connect callback. */
    public BleGattCallback bleGattCallback;
    /** 0 idle, 1 connecting, 2 connected, 3 gone. */
    public int connectState;
    /** This side asked to disconnect. */
    public boolean isActiveDisconnect;
    /** Connect attempts retried so far. */
    public int connectRetryCount;
    public boolean autoConnect;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BleBluetooth(BleDevice device) {
        this.bleDevice = device;
    }

    /** Connecting took longer than the manager's connect time. */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (connectState == 1) {
                failed(new TimeoutException());
            }
        }
    };

    /** GATT events come on a binder thread; each is handled on the main thread, for the current link only. */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    stateChanged(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != bluetoothGatt || connectState != 1) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connectState = 2;
                        connectRetryCount = 0;
                        BleManager.getInstance().multipleBluetoothController.addBleBluetooth(BleBluetooth.this);
                        bleGattCallback.onConnectSuccess(bleDevice, gatt, status);
                    } else {
                        failed(new GattException(gatt, status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            changed(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            String uuid = descriptor.getCharacteristic().getUuid().toString();
            for (BleNotifyCallback callback : notifyCallbacks(uuid)) {
                if (callback.handler != null) {
                    callback.handler.obtainMessage(18, status, 0, callback).sendToTarget();
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();
            synchronized (BleBluetooth.this) {
                for (Map.Entry<String, BleWriteCallback> entry : bleWriteCallbackHashMap.entrySet()) {
                    BleWriteCallback callback = entry.getValue();
                    if (entry.getKey().equalsIgnoreCase(uuid) && callback.handler != null) {
                        callback.handler.obtainMessage(52, status, 0, callback).sendToTarget();
                    }
                }
            }
        }
    };

    private void changed(BluetoothGattCharacteristic characteristic, byte[] value) {
        final byte[] data = value == null ? null : value.clone();
        // Each notified value is posted straight to the main thread here. FastBle instead sends it
        // as a message through the handler of the connector that enabled the notification
        // (callback.handler).
        for (final BleNotifyCallback callback : notifyCallbacks(characteristic.getUuid().toString())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCharacteristicChanged(data);
                }
            });
        }
    }

    private synchronized List<BleNotifyCallback> notifyCallbacks(String uuid) {
        List<BleNotifyCallback> list = new ArrayList<>();
        for (Map.Entry<String, BleNotifyCallback> entry : bleNotifyCallbackHashMap.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(uuid)) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /** Starts connecting; the callback hears onStartConnect() now and the outcome later. */
    public BluetoothGatt connect(boolean autoConnect, BleGattCallback callback) {
        this.bleGattCallback = callback;
        this.autoConnect = autoConnect;
        this.isActiveDisconnect = false;
        this.connectRetryCount = 0;
        callback.onStartConnect();
        return connect();
    }

    private BluetoothGatt connect() {
        connectState = 1;
        mainHandler.postDelayed(timeout, BleManager.getInstance().connectOverTime);
        BluetoothDevice device = bleDevice.device;
        if (Build.VERSION.SDK_INT >= 23) {
            bluetoothGatt = device.connectGatt(BleManager.getInstance().context, autoConnect, gattCallback,
                    BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = device.connectGatt(BleManager.getInstance().context, autoConnect, gattCallback);
        }
        if (bluetoothGatt == null) {
            failed(new OtherException("GATT connect exception occurred!"));
        }
        return bluetoothGatt;
    }

    private void stateChanged(BluetoothGatt gatt, int status, int newState) {
        if (gatt != bluetoothGatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED && connectState == 1) {
            mainHandler.removeCallbacks(timeout);
            // Services are discovered right away here. FastBle instead waits a short delay after
            // the connected state before it calls discoverServices.
            if (!gatt.discoverServices()) {
                failed(new OtherException("GATT discover services exception occurred!"));
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (connectState == 1) {
                failed(new GattException(gatt, status));
            } else if (connectState == 2) {
                connectState = 3;
                close();
                BleManager.getInstance().multipleBluetoothController.removeBleBluetooth(this);
                bleGattCallback.onDisConnected(isActiveDisconnect, bleDevice, gatt, status);
            }
        }
    }

    /** Connecting failed: retried up to the manager's count unless this side gave up, else reported. */
    private void failed(BleException exception) {
        mainHandler.removeCallbacks(timeout);
        close();
        BleManager manager = BleManager.getInstance();
        if (!isActiveDisconnect && connectRetryCount < manager.reConnectCount) {
            connectRetryCount++;
            connectState = 1;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (connectState == 1 && !isActiveDisconnect) {
                        connect();
                    }
                }
            }, manager.reConnectInterval);
            return;
        }
        connectState = 3;
        manager.multipleBluetoothController.removeBleBluetooth(this);
        bleGattCallback.onConnectFail(bleDevice, exception);
    }

    private void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        synchronized (this) {
            bleNotifyCallbackHashMap.clear();
            bleWriteCallbackHashMap.clear();
        }
    }

    /** Disconnects; the callback hears onDisConnected(true, ...) once the link is down. */
    public void disconnect() {
        isActiveDisconnect = true;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /** Drops the link without telling the callback. */
    public void destroy() {
        isActiveDisconnect = true;
        connectState = 3;
        mainHandler.removeCallbacksAndMessages(null);
        // Only the GATT link is closed and the callback maps are cleared. FastBle's destroy also
        // refreshes the device's GATT cache and drops its RSSI and MTU callbacks, which this stub
        // does not keep.
        close();
    }
}
