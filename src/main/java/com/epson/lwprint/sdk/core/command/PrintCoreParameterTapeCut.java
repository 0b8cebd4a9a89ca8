/*
 * Three tape-cut codes, 0 to 2, the same numbers that PrintCoreTapeCut uses; valueOf returns the
 * constant with a given code, or null.
 */
package com.epson.lwprint.sdk.core.command;

public enum PrintCoreParameterTapeCut {
    PrintCoreParameterTapeCutEachLabel(0x00),
    PrintCoreParameterTapeCutAfterJob(0x01),
    PrintCoreParameterTapeCutDontCut(0x02);

    private int intValue;

    PrintCoreParameterTapeCut(int anIntValue) {
        intValue = anIntValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public static PrintCoreParameterTapeCut valueOf(int anIntValue) {
        for (PrintCoreParameterTapeCut d : values()) {
            if (d.getIntValue() == anIntValue) {
                return d;
            }
        }
        return null;
    }
}
