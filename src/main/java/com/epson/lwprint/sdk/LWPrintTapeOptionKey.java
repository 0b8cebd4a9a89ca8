package com.epson.lwprint.sdk;

/**
 * ラベルオプションキー定数値
 *<p>
 * プリンタへ本定数値を基に印刷設定値を設定します。<br>
 * プリンタへの印刷設定は{@link com.epson.lwprint.sdk.LWPrintJobSettings}クラスを使用します。<br>
 * テープオプションの定数値です。<br>
 *
 */
public class LWPrintTapeOptionKey {

    /** フルカットキー */
    public static final String FullCut              = "TapeOptionKeyFullCut";

    /** ハーフカットキー */
    public static final String HalfCut              = "TapeOptionKeyHalfCut";

    /** 印刷濃度キー */
    public static final String Density              = "TapeOptionKeyDensity";

    /** 印刷速度キー */
    public static final String PrintSpeed           = "TapeOptionKeyPrintSpeed";

    /** 印刷反転キー */
    public static final String Mirror               = "TapeOptionKeyMirror";
    
    /** インクリボン巻き取りキー */
    public static final String Winder               = "TapeOptionKeyWinder";

    /**
     * ただのコンストラクタ
     *<p>
     * 本クラスは定数のみを保持しています。<br>
     * 本クラスはインスタンス化されません。<br>
     *
     */
    private LWPrintTapeOptionKey() {
    }
}
