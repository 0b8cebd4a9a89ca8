package com.epson.lwprint.sdk;

/**
 * ラベルカット定数値
 *<p>
 * プリンタへラベルカットの設定を行うために使用します。<br>
 * カットを行うタイミングの定数値です。<br>
 *
 */
public final class LWPrintTapeCut {

    /** １ラベル毎にカット */
    public static final int EachLabel           = 0;

    /** 印刷終了時のみラベルカット */
    public static final int AfterJob            = 1;

    /** カットせず */
    public static final int CutNotCut           = 2;

    /**
     * ただのコンストラクタ
     *<p>
     * 本クラスは定数のみを保持しています。<br>
     * 本クラスはインスタンス化されません。<br>
     *
     */
    private LWPrintTapeCut() {
    }
}
