// Stand-in for the FastBle library (not served here): notifications of one characteristic.
// Called on the main thread.
package com.clj.fastble.callback;

import android.os.Handler;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {
    /** UUID of the characteristic it listens to. */
    public String key;
    /** Handler of the connector that enabled it (its time-out and result messages). */
    public Handler handler;

    /** Notifications are on. */
    public abstract void onNotifySuccess();

    /** Notifications could not be turned on. */
    public abstract void onNotifyFailure(BleException exception);

    /** One notified value. */
    public abstract void onCharacteristicChanged(byte[] data);
}
