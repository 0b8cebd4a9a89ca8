package com.epson.lwprint.sdk;

/**
 * プリンタステータスキー定数値
 *<p>
 * プリンタ状態やエラーの取得には<br>
 * {@link com.epson.lwprint.sdk.LWPrintStatusChange} のデリゲートメソッドを使用します。<br>
 *
 */
public final class LWPrintStatusKey {

    /** ラベル種類キー  */
    public static final String TapeKind                 = "StatusKeyTapeKind";

    /** ラベル幅キー  */
    public static final String TapeWidth                = "StatusKeyTapeWidth";

    /** デバイスエラーキー  */
    public static final String DeviceError              = "StatusKeyDeviceError";

    /**
     * ただのコンストラクタ
     *<p>
     * 本クラスは定数のみを保持しています。<br>
     * 本クラスはインスタンス化されません。<br>
     *
     */
    private LWPrintStatusKey() {
    }
}
