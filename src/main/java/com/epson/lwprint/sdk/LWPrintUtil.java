package com.epson.lwprint.sdk;

/**
 * Helpers shared by the connection classes.
 */
public final class LWPrintUtil {

    /**
     * Returns the bytes as two-digit hex values separated by spaces, e.g. "1B 7B 03".
     * @param data bytes to show; null gives ""
     */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    private LWPrintUtil() {
    }
}
