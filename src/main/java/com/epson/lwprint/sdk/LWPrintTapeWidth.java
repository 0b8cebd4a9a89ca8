/*
 * Integer codes for label tape widths, from 0 for none through 12, plus -1 for an unknown width;
 * the private constructor blocks instantiation. Codes 0 to 12 also serve as row indexes into the
 * printable-size table used by getPrintableSize.
 */
package com.epson.lwprint.sdk;

/**
 * ラベル幅種類定数値
 *<p>
 * 各ラベル幅種類に対応する定数値を持ちます。<br>
 *
 */
public final class LWPrintTapeWidth {

    /** なし */
    public static final int None            = 0x00;

    /** 4mm */
    public static final int Normal_4mm      = 0x01;

    /** 6mm */
    public static final int Normal_6mm      = 0x02;

    /** 9mm */
    public static final int Normal_9mm      = 0x03;

    /** 12mm */
    public static final int Normal_12mm     = 0x04;

    /** 18mm */
    public static final int Normal_18mm     = 0x05;

    /** 24mm */
    public static final int Normal_24mm     = 0x06;

    /** 36mm */
    public static final int Normal_36mm     = 0x07;

    /** 24mmケーブル */
    public static final int Cable_24mm      = 0x08;

    /** 36mmケーブル */
    public static final int Cable_36mm      = 0x09;

    /** 50mm */
    public static final int Normal_50mm     = 0x0A;

    /** 100mm */
    public static final int Normal_100mm    = 0x0B;

    /** 新50mm */
    public static final int Normal_New50mm  = 0x0C;

    /**
     * Evaluates to 12, the same value as Normal_New50mm, so it names the last valid code rather
     * than one past it; getPrintableSize bounds its rows by the table length of 13 instead.
     */
    public static final int TAPE_WIDTH_END     = 0x0A + 2;

    /** 不明 */
    public static final int Unknown         = -1;

    /**
     * ただのコンストラクタ
     *<p>
     * 本クラスは定数のみを保持しています。<br>
     * 本クラスはインスタンス化されません。<br>
     *
     */
    private LWPrintTapeWidth() {
    }
}
