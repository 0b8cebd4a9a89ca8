/*
 * Pairs each tape operation mode with an integer code. valueOf(int) scans the constants in
 * declaration order and returns null, not an exception, when no code matches.
 */
package com.epson.lwprint.sdk.core.command;

public enum PrintCoreTapeOperationMode
{
    PrintCoreTapeOperationModeTapeFeed( 0x00 ),//!< テープ送り
    PrintCoreTapeOperationModeTapeCut( -1 );//!< 自動カット

    private int intValue;

    PrintCoreTapeOperationMode(int aIntValue)
    {
        intValue = aIntValue;
    }

    public int getIntValue()
    {
        return intValue;
    }

    public static PrintCoreTapeOperationMode valueOf(int aIntValue) {
        for (PrintCoreTapeOperationMode v : values()) {
            if (v.getIntValue() == (aIntValue)) {
                return v;
            }
        }
        return null;
    }
}
