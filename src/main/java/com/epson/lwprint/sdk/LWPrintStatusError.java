package com.epson.lwprint.sdk;

/**
 * プリンタステータスのエラー値定数値
 *<p>
 * プリンタ状態やエラーの取得には<br>
 * {@link com.epson.lwprint.sdk.LWPrintStatusChange } のデリゲートメソッドを使用します。<br>
 *
 */
public final class LWPrintStatusError {

    /** エラーなし */
    public static final int NoError                     = 0;

    /** カッターエラー */
    public static final int CutterError                 = 1;
    /** テープカートリッジ無し */
    public static final int NoTapeCartridge             = 6;

    /** ヘッド発熱 */
    public static final int HeadOverheated              = 21;

    /** プリンタ使用中（キャンセル） */
    public static final int PrinterCancel               = 32;

    /** カバー開封中 */
    public static final int CoverOpen                   = 33;
    /**  電圧低下 */
    public static final int LowVoltage                  = 34;
    /** 電源が切れたことによるキャンセル */
    public static final int PowerOffCancel              = 35;
    /** テープ排出エラー */
    public static final int TapeEjectError              = 36;

    /** テープ搬送エラー */
    public static final int TapeFeedError               = 48;

    /** インクリボンのたるみ */
    public static final int InkRibbonSlack              = 0x40;
    /** インクリボンなしエラー */
    public static final int InkRibbonShort              = 65;

    /** テープエンド */
    public static final int TapeEnd                     = 66;

    /** ラベル切り取りエラー */
    public static final int CutLabelError               = 67;

    /** Temperatureエラー */
    public static final int TemperatureError            = 68;

    /** Insufficient parameters */
    public static final int InsufficientParameters            = 69;

    /** ハーフカッター刃未セット */
    public static final int HalfCutterBladeNotSet              = 80;

    /** フルカッター刃未セット  */
    public static final int FullCutterBladeNotSet              = 81;

    /** ハーフカッター刃無効 */
    public static final int HalfCutterBladeOff              = 82;

    /** フルカッター刃無効  */
    public static final int FullCutterBladeOff              = 83;

    /** インクリボン巻き取りカバー開封エラー */
    public static final int WinderCoverOpen               = 84;

    /** ビニールテープ使用中に使用可能温度外で利用 */
    public static final int VinylTapeTemperatureError    = 85;

     /** インクリボン巻き取りエラー */
    public static final int WinderError         = 86;

    /** フルカットが発生 */
    public static final int HalfCutAllCut = 87;

    /** ビッグロール認識異常 */
    public static final int BigrollRecognitionAbnormality = 88;

    /** ビッグロール非対応 */
    public static final int BigrollNonCompliant = 89;

    /** 放置シャットダウンによるキャンセル */
    public static final int StopPrintingByAutoPowerOff = 92;

    /** 電源異常によるキャンセル */
    public static final int StopPrintingByPowerSupplyChange= 93;

    /** インクリボン巻き取りセット */
    public static final int WinderSet= 94;

    /**　インクリボン巻き取り未セット */
    public static final int WinderNotSet= 95;

    /** インクリボンの巻き取りでフルカットが発生 */
    public static final int WinderHalfCutAllCut = 96;

    /** 接続エラー */
    public static final int ConnectionFailed             = -16;
    /** 他のアプリで使用中 */
    public static final int OtherUsing                   = -6;
    /** ファームウェア更新中 */
    public static final int FirmwareUpdating             = -5;
    /** デバイスが使用中 */
    public static final int DeviceUsing                  = -4;

    /** 不明エラー */
    public static final int UnknownError                 = -1;

    /**
     * ただのコンストラクタ
     *<p>
     * インスタンス化はできません。<br>
     *
     */
    private LWPrintStatusError() {
    }
}
