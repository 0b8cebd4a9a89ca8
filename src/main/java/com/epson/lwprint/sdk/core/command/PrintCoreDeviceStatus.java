/*
 * Device status codes from 0x00 to 0x60, listed in ascending order with gaps such as 0x02 to 0x05
 * and 0x5a to 0x5b. OperationMode builds most of its constants from these numbers, so changing one
 * here also changes the matching OperationMode code. NoError is the only constant it does not
 * reference; its 0 equals OperationModeContinue.
 */
package com.epson.lwprint.sdk.core.command;

public enum PrintCoreDeviceStatus {
    // < エラーなし
    PrintCoreDeviceStatusNoError(0x00),
    // < カッターエラー
    PrintCoreDeviceStatusCutterError(0x01),
    // < テープカートリッジがセットされていない
    PrintCoreDeviceStatusNoTapeCartridge(0x06),
    // < プリントヘッド過熱
    PrintCoreDeviceStatusHeadOverheated(0x15),
    // < キャンセルされた
    PrintCoreDeviceStatusPrinterCancel(0x20),
    // < カバーオープン
    PrintCoreDeviceStatusCoverOpen(0x21),
    // < 電圧不足
    PrintCoreDeviceStatusLowVoltage(0x22),
    // < タイムアウトによるキャンセル
    PrintCoreDeviceStatusPowerOffCancel(0x23),
    // < テープ排出エラー
    PrintCoreDeviceStatusTapeEjectError(0x24),
    // < テープ送りエラー
    PrintCoreDeviceStatusTapeFeedError(0x30),
    // < インクリボンが弛んでいる
    PrintCoreDeviceStatusInkRibbonSlack(0x40),
    // < インクリボンが無くなりそう
    PrintCoreDeviceStatusInkRibbonShort(0x41),
    // < テープ終了
    PrintCoreDeviceStatusTapeEnd(0x42),
    // < カットラベルエラー
    PrintCoreDeviceStatusCutLabelError(0x43),
    // < 高温のため印刷を停止している
    PrintCoreDeviceStatusTemperatureError(0x44),
    // < リトライ失敗
    PrintCoreDeviceStatusInsufficientParameters(0x45),
    // < 半カットブレード未セット
    PrintCoreDeviceStatusHalfCutterBladeNotSet(0x50),
    // < 全カットブレード未セット
    PrintCoreDeviceStatusFullCutterBladeNotSet(0x51),
    // < 半カットブレード使用禁止
    PrintCoreDeviceStatusHalfCutterBladeOff(0x52),
    // < 全カットブレード使用禁止
    PrintCoreDeviceStatusFullCutterBladeOff(0x53),
    // < ワインダー蓋開放
    PrintCoreDeviceStatusWinderCoverOpen(0x54),
    // < ビニルテープ駆動系過熱
    PrintCoreDeviceStatusVinylTapeTemperatureError(0x55),
    // < 巻き取りエラー
    PrintCoreDeviceStatusWinderError(0x56),
    /**
     * 0x57, the code that OperationModeHalfCutAllCut copies.
     */
    PrintCoreDeviceStatusHalfCutAllCut(0x57),
    // < ビックロールセンサー認識不良
    PrintCoreDeviceStatusBigrollRecognitionAbnormality(0x58),
    // < ビックロール規格外
    PrintCoreDeviceStatusBigrollNonCompliant(0x59),
    // < 自動電源OFFにより印刷停止
    PrintCoreDeviceStatusStopPrintingByAutoPowerOff(0x5c),
    // < 電源方式切り替えにより印刷停止
    PrintCoreDeviceStatusStopPrintingByPowerSupplyChange(0x5d),
    // < 巻き取り用ロールがセットされている
    PrintCoreDeviceStatusWinderSet(0x5e),
    /**
     * 0x5f, between WinderSet and WinderHalfCutAllCut; OperationModeWinderNotSet copies it.
     */
    PrintCoreDeviceStatusWinderNotSet(0x5f),
    // < 半カットエラー
    PrintCoreDeviceStatusWinderHalfCutAllCut(0x60);

    private int intValue;

    PrintCoreDeviceStatus(int anIntValue) {
        intValue = anIntValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Returns null for codes in the gaps, such as 0x02; getOperationFromStatus sends the int code,
     * not the constant, to native code.
     */
    public static PrintCoreDeviceStatus valueOf(int anIntValue) {
        for (PrintCoreDeviceStatus d : values()) {
            if (d.getIntValue() == anIntValue) {
                return d;
            }
        }
        return null;
    }
}
