/*
 * Compares two values: the same reference or two nulls match, otherwise a.equals(b) decides.
 */
package app.util;

/**
 * Null-safe equality.
 */
public final class ObjectUtils {

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
