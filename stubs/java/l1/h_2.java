// Stand-in for the FastBle library (not served here): scan for the first device that fits the
// rule, then connect to it. Called on the main thread.
package l1;

import com.clj.fastble.data.BleDevice;

public abstract class h_2 extends b_2 {
    /** The scan started (false: it could not). */
    public abstract void b(boolean success);

    /** A device that fits was seen. */
    public void a(BleDevice device) {
    }

    /** The scan ended with this device, or null if none fit; a device is connected next. */
    public abstract void g(BleDevice device);
}
