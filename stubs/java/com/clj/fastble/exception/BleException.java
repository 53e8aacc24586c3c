// Stand-in for the FastBle library (not served here): a BLE failure handed to the callbacks.
package com.clj.fastble.exception;

public abstract class BleException {
    /** Kind: 100 timeout, 101 GATT status, 102 other. */
    public int code;
    /** Text of the failure. */
    public String description;

    public BleException(int code, String text) {
        this.code = code;
        this.description = text;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
