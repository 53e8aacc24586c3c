// Stand-in for the FastBle library (not served here): one operation on a characteristic of a
// link: finds it by service and characteristic UUID, writes it, and delivers time-outs and results
// through its handler on the main thread. Messages: 17 notify time-out, 18 notify result
// (arg1 GATT status), 51 write time-out, 52 write result (arg1 GATT status).
package com.clj.fastble.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.GattException;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.exception.TimeoutException;

import java.util.UUID;

public class BleConnector {
    public BluetoothGatt bluetoothGatt;
    public BluetoothGattService gattService;
    public BluetoothGattCharacteristic characteristic;
    public final BleBluetooth bleBluetooth;
    public final Handler handler;
    /** The value being written. */
    public byte[] writeData;

    public BleConnector(BleBluetooth bluetooth) {
        this.bleBluetooth = bluetooth;
        this.bluetoothGatt = bluetooth.bluetoothGatt;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 17:
                        ((BleNotifyCallback) msg.obj).onNotifyFailure(new TimeoutException());
                        break;
                    case 18: {
                        removeMessages(17);
                        BleNotifyCallback callback = (BleNotifyCallback) msg.obj;
                        if (msg.arg1 == BluetoothGatt.GATT_SUCCESS) {
                            callback.onNotifySuccess();
                        } else {
                            callback.onNotifyFailure(new GattException(bluetoothGatt, msg.arg1));
                        }
                        break;
                    }
                    case 51:
                    case 52: {
                        removeMessages(51);
                        BleWriteCallback callback = (BleWriteCallback) msg.obj;
                        synchronized (bleBluetooth) {
                            if (bleBluetooth.bleWriteCallbackHashMap.get(callback.key) == callback) {
                                bleBluetooth.bleWriteCallbackHashMap.remove(callback.key);
                            }
                        }
                        if (msg.what == 51) {
                            callback.onWriteFailure(new TimeoutException());
                        } else if (msg.arg1 == BluetoothGatt.GATT_SUCCESS) {
                            callback.onWriteSuccess(1, 1, writeData);
                        } else {
                            callback.onWriteFailure(new GattException(bluetoothGatt, msg.arg1));
                        }
                        break;
                    }
                }
            }
        };
    }

    public UUID formUUID(String uuid) {
        return uuid == null ? null : UUID.fromString(uuid);
    }

    /** Cancels the pending notify time-out. */
    public void notifyMsgInit() {
        handler.removeMessages(17);
    }

    /** Looks up the service and characteristic (null when the link lacks them). */
    public BleConnector withUUIDString(String serviceUuid, String characteristicUuid) {
        if (bluetoothGatt != null && serviceUuid != null) {
            gattService = bluetoothGatt.getService(formUUID(serviceUuid));
        }
        if (gattService != null && characteristicUuid != null) {
            characteristic = gattService.getCharacteristic(formUUID(characteristicUuid));
        }
        return this;
    }

    /** Writes data to the characteristic; the callback hears the result. */
    public void writeCharacteristic(byte[] data, BleWriteCallback callback, String uuid) {
        if (data == null || data.length == 0) {
            callback.onWriteFailure(new OtherException("the data to be written is empty"));
            return;
        }
        if (bluetoothGatt == null || characteristic == null || (characteristic.getProperties()
                & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            callback.onWriteFailure(new OtherException("this characteristic not support write!"));
            return;
        }
        writeData = data;
        callback.key = uuid;
        callback.handler = handler;
        synchronized (bleBluetooth) {
            bleBluetooth.bleWriteCallbackHashMap.put(uuid, callback);
        }
        handler.sendMessageDelayed(handler.obtainMessage(51, callback), BleManager.getInstance().operateTimeout);
        // The boolean result of setValue is ignored in this stub, whereas FastBle reports a
        // failure through the callback and does not write when the local value cannot be set.
        characteristic.setValue(data);
        if (!bluetoothGatt.writeCharacteristic(characteristic)) {
            handler.removeMessages(51);
            synchronized (bleBluetooth) {
                bleBluetooth.bleWriteCallbackHashMap.remove(uuid);
            }
            callback.onWriteFailure(new OtherException("gatt writeCharacteristic fail"));
        }
    }
}
