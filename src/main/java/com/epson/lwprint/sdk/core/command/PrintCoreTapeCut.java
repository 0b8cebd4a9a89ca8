/*
 * Three tape-cut codes, 0, 1 and 2, numbered like PrintCoreParameterTapeCut; valueOf maps a code
 * back to its constant and returns null for anything else.
 */
package com.epson.lwprint.sdk.core.command;

public enum PrintCoreTapeCut {
    PrintCoreTapeCutEachLabel(0x00),
    PrintCoreTapeCutAfterJob(0x01),
    PrintCoreTapeCutNotCut(0x02);

    private int intValue;

    PrintCoreTapeCut(int anIntValue) {
        intValue = anIntValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public static PrintCoreTapeCut valueOf(int anIntValue) {
        for (PrintCoreTapeCut d : values()) {
            if (d.getIntValue() == anIntValue) {
                return d;
            }
        }
        return null;
    }
}
