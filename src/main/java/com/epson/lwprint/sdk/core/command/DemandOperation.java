/*
 * Three operation codes, 0 to 2, that getOperationFromStatus sends to native code as its first
 * argument; valueOf scans the constants and returns null for any other int.
 */
package com.epson.lwprint.sdk.core.command;

public enum DemandOperation {
    // /< 標準の印刷操作
    DemandOperationPrint(0),
    // /< テープフィード
    DemandOperationTapeFeed(1),
    // /< テープ幅確認
    DemandOperationTapeWidth(2);

    private int intValue;

    DemandOperation(int anIntValue) {
        intValue = anIntValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public static DemandOperation valueOf(int anIntValue) {
        for (DemandOperation d : values()) {
            if (d.getIntValue() == anIntValue) {
                return d;
            }
        }
        return null;
    }
}
