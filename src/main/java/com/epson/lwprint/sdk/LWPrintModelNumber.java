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
     * LW-1000P machine型番。
     */
    public static final int ModelNumberLW1000P = 1000;

    /**
     * LW-600P machine型番。
     */
    public static final int ModelNumberLW600P = 1001;

    /**
     * LW-OK1000P machine型番。
     */
    public static final int ModelNumberOK1000P = 1100;

    /**
     * LW-OK600P machine型番。
     */
    public static final int ModelNumberOK600P = 1101;

    /**
     * LW-PX800 machine型番。
     */
    public static final int ModelNumberLWPX800 = 1200;

    /**
     * LW-PX400 machine型番。
     */
    public static final int ModelNumberLWPX400 = 1201;

    /**
     * LW-C410 machine型番。
     */
    public static final int ModelNumberLWC410 = 1300;

    /**
     * LW-C610 machine型番。
     */
    public static final int ModelNumberLWC610 = 1301;

    /**
     * LW-Z710 machine型番。
     */
    public static final int ModelNumberLWZ710 = 1400;

    /**
     * LW-Z5000 machine型番。
     */
    public static final int PrintCoreModelNumberLWZ5000 = 1500;

    /**
     * LW-Z5010 machine型番。
     */
    public static final int PrintCoreModelNumberLWZ5010 = 1501;

    /**
     * MP100 machine型番。
     */
    public static final int ModelNumberMP100 = 10000;
}
