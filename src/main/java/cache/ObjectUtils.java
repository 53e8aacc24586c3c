package cache;

import android.os.Handler;
import android.os.Looper;

/**
 * Small helpers for the cache classes: null-safe equality and the main-thread handler.
 */
public final class ObjectUtils {
    private static Handler mainHandler;

    public static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
