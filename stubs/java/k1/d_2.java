// Stand-in for the FastBle library (not served here): writes a long value as packets of the
// manager's packet size, one after another, reporting each packet to the callback.
package k1;

import java.util.ArrayDeque;
import java.util.Arrays;

public class d_2 {
    public final a_2 a;
    public final String b;
    public final String c;
    public final ArrayDeque<byte[]> d = new ArrayDeque<>();
    public final int e;
    /** Send the next packet only after the last one succeeded. */
    public final boolean f;
    /** Pause between packets, ms. */
    public final long g;
    public final l1.k_2 h;

    public d_2(a_2 bluetooth, String serviceUuid, String characteristicUuid, byte[] data, int size,
               boolean nextOnSuccess, long interval, l1.k_2 callback) {
        this.a = bluetooth;
        this.b = serviceUuid;
        this.c = characteristicUuid;
        for (int i = 0; i < data.length; i += size) {
            d.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
        }
        this.e = d.size();
        this.f = nextOnSuccess;
        this.g = interval;
        this.h = callback;
    }

    /** Writes the next packet. */
    public void a() {
        final byte[] packet = d.poll();
        if (packet == null) {
            return;
        }
        final int current = e - d.size();
        b_2 connector = new b_2(a).c(b, c);
        connector.d(packet, new l1.k_2() {
            @Override
            public void b(int cur, int total, byte[] justWrite) {
                h.b(current, e, justWrite);
                if (f) {
                    next();
                }
            }

            @Override
            public void a(n1.a_2 exception) {
                d.clear();
                h.a(exception);
            }
        }, c);
        if (!f) {
            next();
        }
    }

    private void next() {
        a.j.postDelayed(new Runnable() {
            @Override
            public void run() {
                a();
            }
        }, g);
    }
}
