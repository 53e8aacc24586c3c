// Stand-in for the FastBle library (not served here): scan progress. Called on the main thread.
package l1;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class i_2 {
    /** The scan started (false: it could not). */
    public abstract void b(boolean success);

    /** A device that fits the rule was seen (again on each advertisement). */
    public abstract void a(BleDevice device);

    /** The scan ended; every device that fitted, once each. */
    public abstract void c(List<BleDevice> result);
}
