// Stand-in for the FastBle library (not served here): its log switch and logger.
package p1;

import android.util.Log;

public class a_2 {
    /** Logging on or off (BleService turns it on). */
    public static boolean a = true;

    public static void a(String msg) {
        if (a && msg != null) {
            Log.i("FastBle", msg);
        }
    }
}
