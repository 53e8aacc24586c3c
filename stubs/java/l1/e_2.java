// Stand-in for the FastBle library (not served here): notifications of one characteristic.
// Called on the main thread.
package l1;

import android.os.Handler;

public abstract class e_2 {
    /** UUID of the characteristic it listens to. */
    public String a_5;
    /** Handler of the connector that enabled it (its time-out and result messages). */
    public Handler b;

    /** Notifications are on. */
    public abstract void c();

    /** Notifications could not be turned on. */
    public abstract void b(n1.a_2 exception);

    /** One notified value. */
    public abstract void a(byte[] data);
}
