/*
 * Maps tape widths to small integer codes: 0 means no width, 1 to 12 are the listed widths, and -1
 * marks an unknown width. valueOf(int) finds a constant by that code.
 */
package com.epson.lwprint.sdk.core.command;

public enum PrintCoreTapeWidth
{
    PrintCoreTapeWidthNone( 0 ),

    //! 4mm幅テープ
    PrintCoreTapeWidth4mm(1),

    //! 6mm幅テープ
    PrintCoreTapeWidth6mm(2),

    //! 9mm幅テープ
    PrintCoreTapeWidth9mm(3),

    //! 12mm幅テープ
    PrintCoreTapeWidth12mm(4),

    //! 18mm幅テープ
    PrintCoreTapeWidth18mm(5),

    //! 24mm幅テープ
    PrintCoreTapeWidth24mm(6),

    //! 36mm幅テープ
    PrintCoreTapeWidth36mm(7),

    //! 24mm幅熱収縮チューブ
    PrintCoreTapeWidth24mmCable(8),

    //! 36mm幅熱収縮チューブ
    PrintCoreTapeWidth36mmCable(9),

    //! 50mm幅テープ
    PrintCoreTapeWidth50mm(10),

    //! 100mm幅テープ
    PrintCoreTapeWidth100mm(11),

    //! 50mm幅テープ (新)
    PrintCoreTapeWidthNew50mm(12),

    //! 不明なテープ幅
    PrintCoreTapeWidthUnknown(-1);

    private int intValue;

    PrintCoreTapeWidth(int aIntValue)
    {
        intValue = aIntValue;
    }

    public int getIntValue()
    {
        return intValue;
    }

    /**
     * Overloads the enum's built-in valueOf(String). valueOf(5) gives PrintCoreTapeWidth18mm, but
     * an unlisted code such as 13 gives null rather than PrintCoreTapeWidthUnknown, so callers
     * must check for null.
     */
    public static PrintCoreTapeWidth valueOf(int aIntValue) {
        for (PrintCoreTapeWidth v : values()) {
            if (v.getIntValue() == (aIntValue)) {
                return v;
            }
        }
        return null;
    }
}
