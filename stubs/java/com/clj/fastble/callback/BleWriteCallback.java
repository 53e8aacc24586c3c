// Stand-in for the FastBle library (not served here): progress of one write. Called on the main
// thread.
package com.clj.fastble.callback;

import android.os.Handler;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
    /** UUID of the characteristic written. */
    public String key;
    /** Handler of the connector doing the write (its time-out and result messages). */
    public Handler handler;

    /** Packet current of total was written; justWrite is that packet. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    /** The write failed. */
    public abstract void onWriteFailure(BleException exception);
}
