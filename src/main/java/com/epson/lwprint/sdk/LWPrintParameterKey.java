/*
 * Holds the string keys of the printParameters map passed to LWPrintForApp.doPrint; each value's
 * type is set by the code that reads it, e.g. TapeWidth is only used there when it is an Integer.
 */
package com.epson.lwprint.sdk;

/**
 * LWPrintSDK parameter key
 */
public final class LWPrintParameterKey {
    /**
     * The private constructor means the class only carries constants and cannot be instantiated.
     */
    private LWPrintParameterKey() { }

    /**
     *  印刷部数
     */
    public static final String Copies = "ParameterKeyCopies";

    /**
     *  テープカット
     */
    public static final String TapeCut = "ParameterKeyTapeCut";

    /**
     *  ハーフカット
     */
    public static final String HalfCut = "ParameterKeyHalfCut";

    /**
     *  印刷速度
     */
    public static final String PrintSpeed = "ParameterKeyPrintSpeed";

    /**
     * 印刷濃度
     */
    public static final String Density = "ParameterKeyDensity";

    /**
     * テープ幅
     */
    public static final String TapeWidth = "ParameterKeyTapeWidth";

    /**
     * テープ種別
     */
    public static final String TapeKind = "ParameterKeyTapeKind";

    /**
     * 優先印刷設定
     */
    public static final String PriorityPrintSetting = "ParameterKeyPriorityPrintSetting";

    /**
     * 連続ハーフカット
     */
    public static final String HalfCutContinuous = "ParameterKeyHalfCutContinuous";

    /**
     * テープ幅確認flag
     */
    public static final String TapeWidthConfirmationRequired = "ParameterKeyTapeWidthConfirmationRequired";

    /**
     * 他使用中の待機flag
     */
    public static final String OtherUsingWaitingRequired = "ParameterKeyOtherUsingWaitingRequired";
}
