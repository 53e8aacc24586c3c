// Stand-in for the FastBle library (not served here): scan for the first device that fits the
// rule, then connect to it. Called on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

public abstract class BleScanAndConnectCallback extends BleGattCallback {
    /** The scan started (false: it could not). */
    public abstract void onScanStarted(boolean success);

    /** A device that fits was seen. */
    public void onScanning(BleDevice device) {
    }

    /** The scan ended with this device, or null if none fit; a device is connected next. */
    public abstract void onScanFinished(BleDevice device);
}
