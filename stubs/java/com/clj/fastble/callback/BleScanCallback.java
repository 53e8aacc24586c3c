// Stand-in for the FastBle library (not served here): scan progress. Called on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    /** The scan started (false: it could not). */
    public abstract void onScanStarted(boolean success);

    /** A device that fits the rule was seen (again on each advertisement). */
    public abstract void onScanning(BleDevice device);

    /** The scan ended; every device that fitted, once each. */
    public abstract void onScanFinished(List<BleDevice> result);
}
