/*
 * Fetches printer look-up tables as byte arrays from the native LWPrint library, selected by model
 * number and speed, and optionally by tape kind and width.
 */
package com.epson.lwprint.sdk;

public final class LWPrintLookUpTable {

    static {
        // The library is loaded once, when the class is first used; if it is missing, the class
        // fails to initialise.
        System.loadLibrary("LWPrint");
    }

    private static native byte[] nativeGetLUT(int modelNumber, boolean isLowSpeed);

    private static native byte[] nativeGetLookUpTable(int modelNumber, boolean isLowSpeed, int tapeKind,
                                                      int tapeWidth);

    /**
     * Gets lookUpTable according to model number.
     *
     * @see LWPrintModelNumber
     */
    public static byte[] getLut(int modelNumber, boolean isLowSpeed) {
        return nativeGetLUT(modelNumber, isLowSpeed);
    }

    /**
     * Gets lookUpTable according to each parameter.
     */
    public static byte[] getLutWithParameters(int modelNumber, boolean isLowSpeed, int tapeKind, int tapeWidth) {
        return nativeGetLookUpTable(modelNumber, isLowSpeed, tapeKind, tapeWidth);
    }

}
