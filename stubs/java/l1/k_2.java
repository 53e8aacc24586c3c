// Stand-in for the FastBle library (not served here): progress of one write. Called on the main
// thread.
package l1;

import android.os.Handler;

public abstract class k_2 {
    /** UUID of the characteristic written. */
    public String key;
    /** Handler of the connector doing the write (its time-out and result messages). */
    public Handler handler;

    /** Packet current of total was written; justWrite is that packet. */
    public abstract void b(int current, int total, byte[] justWrite);

    /** The write failed. */
    public abstract void a(n1.a_2 exception);
}
