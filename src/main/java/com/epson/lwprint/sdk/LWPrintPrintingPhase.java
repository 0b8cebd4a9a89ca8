/*
 * Holds int constants 1 to 4 for the stages of printing progress, from preparation to completion
 * or abnormal end.
 */
package com.epson.lwprint.sdk;

/**
 * 印刷進行段階を表す定数が定められている。<br>
 *
 */
public final class LWPrintPrintingPhase {

    private LWPrintPrintingPhase() { }

    /**
     * 印刷準備中。
     */
    public static final int Prepare = 1;

    /**
     * データ処理中。
     */
    public static final int Processing = 2;

    /**
     * 印刷待機中。
     */
    public static final int WaitingForPrint = 3;

    /**
     * 印刷完了または異常終了。
     */
    public static final int Complete = 4;

}
