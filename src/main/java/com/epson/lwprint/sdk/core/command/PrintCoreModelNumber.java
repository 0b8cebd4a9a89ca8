/*
 * Numeric model codes grouped by hundreds, in pairs such as 1000 and 1001, with a single 1400 and
 * an outlier at 10000; getOperationFromStatus passes the chosen code to native code.
 */
package com.epson.lwprint.sdk.core.command;

public enum PrintCoreModelNumber {
    // /< LW-1000P
    PrintCoreModelNumberLW1000P(1000),
    // /< LW-600P
    PrintCoreModelNumberLW600P(1001),
    // /< OK-1000P
    PrintCoreModelNumberOK1000P(1100),
    // /< OK-600P
    PrintCoreModelNumberOK600P(1101),
    // /< LW-PX800
    PrintCoreModelNumberLWPX800(1200),
    // /< LW-PX400
    PrintCoreModelNumberLWPX400(1201),
    // /< LW-C410
    PrintCoreModelNumberLWC410(1300),
    // /< LW-C610
    PrintCoreModelNumberLWC610(1301),
    // /< LW-Z710
    PrintCoreModelNumberLWZ710(1400),
    // /< LW-Z5000BE,LW-Z5000BW
    PrintCoreModelNumberLWZ5000(1500),
    // /< LW-Z5010BE,LW-Z5010BW
    PrintCoreModelNumberLWZ5010(1501),
    /**
     * 10000, far outside the 1000 to 1501 range that the other codes fall in.
     */
    PrintCoreModelNumberMP100(10000);

    private int intValue;

    PrintCoreModelNumber(int anIntValue) {
        intValue = anIntValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Returns null for any code that is not listed, such as 1002.
     */
    public static PrintCoreModelNumber valueOf(int anIntValue) {
        for (PrintCoreModelNumber d : values()) {
            if (d.getIntValue() == anIntValue) {
                return d;
            }
        }
        return null;
    }
}
