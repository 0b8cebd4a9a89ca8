/*
 * Result codes that CommandFilter.getOperationFromStatus turns back into constants. Most constants
 * take their number from the matching PrintCoreDeviceStatus constant, so that enum is initialised
 * first, and a device code such as 0x21 maps straight to OperationModeCoverOpen. The value 0 means
 * continue, and plain codes from 0xf6 to 0xff, well above the highest device code 0x60, cover the
 * remaining states. Every constant has a distinct int, so valueOf finds at most one match.
 */
package com.epson.lwprint.sdk.core.command;

public enum OperationMode {
    // /< 出力処理を継続
    OperationModeContinue(0),
    // /< カッターエラー
    OperationModeCutterError(PrintCoreDeviceStatus.PrintCoreDeviceStatusCutterError.getIntValue()),
    // /< テープカートリッジがセットされていない
    OperationModeNoTape(PrintCoreDeviceStatus.PrintCoreDeviceStatusNoTapeCartridge.getIntValue()),
    // /< プリントヘッド過熱
    OperationModeHeadOverheated(PrintCoreDeviceStatus.PrintCoreDeviceStatusHeadOverheated.getIntValue()),
    // /< キャンセルされた
    OperationModePrinterCancel(PrintCoreDeviceStatus.PrintCoreDeviceStatusPrinterCancel.getIntValue()),
    // /< カバーオープン
    OperationModeCoverOpen(PrintCoreDeviceStatus.PrintCoreDeviceStatusCoverOpen.getIntValue()),
    // /< 電圧不足
    OperationModeLowVoltage(PrintCoreDeviceStatus.PrintCoreDeviceStatusLowVoltage.getIntValue()),
    // /< タイムアウトによるキャンセル
    OperationModePowerOffCancel(PrintCoreDeviceStatus.PrintCoreDeviceStatusPowerOffCancel.getIntValue()),
    // /< テープ排出エラー
    OperationModeTapeEject(PrintCoreDeviceStatus.PrintCoreDeviceStatusTapeEjectError.getIntValue()),
    // /< テープ送りエラー
    OperationModeTapeFeedError(PrintCoreDeviceStatus.PrintCoreDeviceStatusTapeFeedError.getIntValue()),
    // /< インクリボンが弛んでいる
    OperationModeInkRibbonSlack(PrintCoreDeviceStatus.PrintCoreDeviceStatusInkRibbonSlack.getIntValue()),
    // /< インクリボンが無くなりそう
    OperationModeInkRibbonShort(PrintCoreDeviceStatus.PrintCoreDeviceStatusInkRibbonShort.getIntValue()),
    // /< テープ終了
    OperationModeTapeEnd(PrintCoreDeviceStatus.PrintCoreDeviceStatusTapeEnd.getIntValue()),
    // /< カットラベルエラー
    OperationModeCutLabelError(PrintCoreDeviceStatus.PrintCoreDeviceStatusCutLabelError.getIntValue()),
    // /< 高温のため印刷を停止している
    OperationModeTemperatureError(PrintCoreDeviceStatus.PrintCoreDeviceStatusTemperatureError.getIntValue()),
    // /< リトライ失敗
    OperationModeInsufficientParameters(PrintCoreDeviceStatus.PrintCoreDeviceStatusInsufficientParameters.getIntValue()),
    // /< 半カットブレード未セット
    OperationModeHalfCutterBladeNotSet(PrintCoreDeviceStatus.PrintCoreDeviceStatusHalfCutterBladeNotSet.getIntValue()),
    // /< 全カットブレード未セット
    OperationModeFullCutterBladeNotSet(PrintCoreDeviceStatus.PrintCoreDeviceStatusFullCutterBladeNotSet.getIntValue()),
    // /< 半カットブレード使用禁止
    OperationModeHalfCutterBladeOff(PrintCoreDeviceStatus.PrintCoreDeviceStatusHalfCutterBladeOff.getIntValue()),
    // /< 全カットブレード使用禁止
    OperationModeFullCutterBladeOff(PrintCoreDeviceStatus.PrintCoreDeviceStatusFullCutterBladeOff.getIntValue()),
    // /< ワインダー蓋開放
    OperationModeWinderCoverOpen(PrintCoreDeviceStatus.PrintCoreDeviceStatusWinderCoverOpen.getIntValue()),
    // /< ビニルテープ駆動系過熱
    OperationModeVinylTapeTemperatureError(PrintCoreDeviceStatus.PrintCoreDeviceStatusVinylTapeTemperatureError.getIntValue()),
    // /< 巻き取りエラー
    OperationModeWinderError(PrintCoreDeviceStatus.PrintCoreDeviceStatusWinderError.getIntValue()),
    /**
     * Takes 0x57 from PrintCoreDeviceStatusHalfCutAllCut.
     */
    OperationModeHalfCutAllCut(PrintCoreDeviceStatus.PrintCoreDeviceStatusHalfCutAllCut.getIntValue()),
    // /< ビックロールセンサー認識不良
    OperationModeBigrollRecognitionAbnormality(PrintCoreDeviceStatus.PrintCoreDeviceStatusBigrollRecognitionAbnormality.getIntValue()),
    // /< ビックロール規格外
    OperationModeBigrollNonCompliant(PrintCoreDeviceStatus.PrintCoreDeviceStatusBigrollNonCompliant.getIntValue()),
    // /< 自動電源OFFにより印刷停止
    OperationModeStopPrintingByAutoPowerOff(PrintCoreDeviceStatus.PrintCoreDeviceStatusStopPrintingByAutoPowerOff.getIntValue()),
    // /< 電源方式切り替えにより印刷停止
    OperationModeStopPrintingByPowerSupplyChange(PrintCoreDeviceStatus.PrintCoreDeviceStatusStopPrintingByPowerSupplyChange.getIntValue()),
    /**
     * This constant and the next two copy device codes 0x5e, 0x5f and 0x60 in the same way.
     */
    OperationModeWinderSet(PrintCoreDeviceStatus.PrintCoreDeviceStatusWinderSet.getIntValue()),
    OperationModeWinderNotSet(PrintCoreDeviceStatus.PrintCoreDeviceStatusWinderNotSet.getIntValue()),
    OperationModeWinderHalfCutAllCut(PrintCoreDeviceStatus.PrintCoreDeviceStatusWinderHalfCutAllCut.getIntValue()),
    /**
     * Plain int codes from 0xf6 to 0xff, that is 246 to 255.
     */
    OperationModeWithInvalid(0xf6),
    OperationModeRibbonUnmatch(0xf7),
    OperationModeAutoCutFailure(0xf8),
    OperationModeRibbonNothing(0xf9),
    OperationModeOtherUsing(0xfa),
    OperationModeFirmwareUpdating(0xfb),
    OperationModeDeviceUsing(0xfc),
    OperationModeTapeWidthDiffers(0xfd),
    OperationModeReprint(0xfe),
    OperationModeUnknownError(0xff),
    /**
     * The byte cast makes this constant -3 and the next one -2, so they differ from 0xfd (253) and
     * 0xfe (254) above: valueOf(253) returns OperationModeTapeWidthDiffers, while valueOf(-3)
     * returns this one.
     */
    OperationModeDeviceTapeWidthDiffers((byte)0xfd),
    OperationModeDeviceErrorReprint((byte)0xfe);

    private int intValue;

    OperationMode(int anIntValue) {
        intValue = anIntValue;
    }

    /**
     * The full int code, which is what valueOf matches against.
     */
    public int getIntValue() {
        return intValue;
    }

    /**
     * Narrows the code to a signed byte: 0x21 stays 33, while 0xfd gives -3, the same as
     * OperationModeDeviceTapeWidthDiffers, and 0xff gives -1.
     */
    public int getValue() {
        return (byte)intValue;
    }

    /**
     * A linear scan over values() that compares full int codes, not bytes; it returns null when
     * nothing matches, and getOperationFromStatus passes that null on to its caller.
     */
    public static OperationMode valueOf(int anIntValue) {
        for (OperationMode d : values()) {
            if (d.getIntValue() == anIntValue) {
                return d;
            }
        }
        return null;
    }
}
