// Stand-in for the FastBle library (not served here): what happens to a connection. Called on
// the main thread.
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public abstract class BleGattCallback {
    /** Connecting starts. */
    public abstract void onStartConnect();

    /** Connecting failed. */
    public abstract void onConnectFail(BleDevice device, BleException exception);

    /** Connected and services discovered. */
    public abstract void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status);

    /** A connected device went away; active when this side disconnected. */
    public abstract void onDisConnected(boolean active, BleDevice device, BluetoothGatt gatt, int status);
}
