package com.epson.lwprint.sdk;

/**
 * Model number constants, given to setModelNumber and to LWPrintLookUpTable as plain ints.
 */
public final class LWPrintModelNumber {
    /**
     * Holds constants only and is never instantiated.
     */
    private LWPrintModelNumber() {
    }

    /**
     * Model number of the LW-1000P.
     */
    public static final int ModelNumberLW1000P = 1000;

    /**
     * Model number of the LW-600P.
     */
    public static final int ModelNumberLW600P = 1001;

    /**
     * Model number of the LW-OK1000P.
     */
    public static final int ModelNumberOK1000P = 1100;

    /**
     * Model number of the LW-OK600P.
     */
    public static final int ModelNumberOK600P = 1101;

    /**
     * Model number of the LW-PX800.
     */
    public static final int ModelNumberLWPX800 = 1200;

    /**
     * Model number of the LW-PX400.
     */
    public static final int ModelNumberLWPX400 = 1201;

    /**
     * Model number of the LW-C410.
     */
    public static final int ModelNumberLWC410 = 1300;

    /**
     * Model number of the LW-C610.
     */
    public static final int ModelNumberLWC610 = 1301;

    /**
     * Model number of the LW-Z710.
     */
    public static final int ModelNumberLWZ710 = 1400;

    /**
     * Model number of the LW-Z5000.
     */
    public static final int PrintCoreModelNumberLWZ5000 = 1500;

    /**
     * Model number of the LW-Z5010.
     */
    public static final int PrintCoreModelNumberLWZ5010 = 1501;

    /**
     * Model number of the MP100.
     */
    public static final int ModelNumberMP100 = 10000;
}
