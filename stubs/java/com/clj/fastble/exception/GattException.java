// Stand-in for the FastBle library (not served here): a GATT operation or link ended with a
// non-zero status.
package com.clj.fastble.exception;

import android.bluetooth.BluetoothGatt;

public class GattException extends BleException {
    public BluetoothGatt bluetoothGatt;
    public int gattStatus;

    public GattException(BluetoothGatt gatt, int status) {
        super(101, "Gatt Exception Occurred! status " + status);
        this.bluetoothGatt = gatt;
        this.gattStatus = status;
    }
}
