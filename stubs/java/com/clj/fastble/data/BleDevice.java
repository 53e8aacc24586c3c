// Stand-in for the FastBle library (not served here): one device seen by a scan.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    public BluetoothDevice a;
    /** The advertisement (scan record) bytes. */
    public byte[] b;
    /** Signal strength in dBm. */
    public int c;
    /** When it was seen (elapsed realtime, ns). */
    public long d;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        this.a = device;
        this.c = rssi;
        this.b = scanRecord;
        this.d = timestampNanos;
    }

    /** MAC address (also the key of its connection in the controller). */
    public String b() {
        return a == null ? null : a.getAddress();
    }

    /** Name, or null. */
    public String c() {
        return a == null ? null : a.getName();
    }

    @Override
    public String toString() {
        return "BleDevice{" + c() + " " + b() + " rssi=" + c + "}";
    }
}
