// Stand-in for the FastBle library (not served here): bytes as hex text for the logs.
package com.clj.fastble.utils;

public class HexUtil {
    /** Lower-case hex, two digits a byte, no separators; "" for null. */
    public static String formatHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
