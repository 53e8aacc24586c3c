package util;

/**
 * Writes a value with its unit as the option lists show it, e.g. 20 and "A" give "20A".
 */
public final class UnitFormatter {

    public static String format(int value, String unit) {
        return value + unit;
    }
}
