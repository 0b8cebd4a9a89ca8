package com.epson.lwprint.sdk;

/**
 * ラベルスイッチキー定数値
 *<p>
 * プリンタへ本定数値を基に設定値を設定します。<br>
 * プリンタへの設定は{@link com.epson.lwprint.sdk.LWPrintJobSettings}クラスを使用します。<br>
 * テープスイッチの定数値です。<br>
 *
 */
public class LWPrintTapeSwitchKey {

    // マグネット着磁キー
    public static final String Magnet = "TapeSwitchKeyMagnet";
    //ビッグロール識別キー
    public static final String Bigroll = "TapeSwitchKeyBigroll";

    /**
     * ただのコンストラクタ
     *<p>
     * 本クラスは定数のみを保持しています。<br>
     * 本クラスはインスタンス化されません。<br>
     *
     */
    private LWPrintTapeSwitchKey() {
    }
}
