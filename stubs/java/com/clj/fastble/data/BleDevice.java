// Stand-in for the FastBle library (not served here): one device seen by a scan.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    public BluetoothDevice device;
    /** The advertisement (scan record) bytes. */
    public byte[] scanRecord;
    /** Signal strength in dBm. */
    public int rssi;
    /** When it was seen (elapsed realtime, ns). */
    public long timestampNanos;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestampNanos = timestampNanos;
    }

    /** MAC address (also the key of its connection in the controller). */
    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    /** Name, or null. */
    public String getName() {
        return device == null ? null : device.getName();
    }

    @Override
    public String toString() {
        return "BleDevice{" + getName() + " " + getMac() + " rssi=" + rssi + "}";
    }
}
