// Stand-in for the FastBle library (not served here): its log switch and logger.
package com.clj.fastble.utils;

import android.util.Log;

public class BleLog {
    /** Logging on or off (BleService turns it on). */
    public static boolean isPrint = true;

    public static void i(String msg) {
        if (isPrint && msg != null) {
            Log.i("FastBle", msg);
        }
    }
}
