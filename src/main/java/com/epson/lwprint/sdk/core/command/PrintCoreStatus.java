/*
 * Status codes in four blocks, 0 to 6, 0x10 to 0x13, 0x20 and 0x22, and 0x48 to 0x4b, which
 * getOperationFromStatus sends to native code as its third argument.
 */
package com.epson.lwprint.sdk.core.command;

public enum PrintCoreStatus {
    // < 待機中
    PrintCoreStatusIdle(0),
    // < フィード中
    PrintCoreStatusFeeding(1),
    // < 印刷中
    PrintCoreStatusPrinting(2),
    // < 転送中
    PrintCoreStatusDataSending(3),
    // < フィード終了
    PrintCoreStatusFeedEnd(4),
    // < 印刷終了
    PrintCoreStatusPrintEnd(5),
    // < ピッキング停止位置で印刷
    PrintCoreStatusPickAndPrintPrinting(6),
    // < デモ印刷中
    PrintCoreStatusDemoPrinting(0x10),
    // < (デバイス独自) フィード中
    PrintCoreStatusDeviceFeeding(0x11),
    // < (デバイス独自) 印刷中
    PrintCoreStatusDevicePrinting(0x12),
    // < (デバイス独自) ファームウェア更新中
    PrintCoreStatusFirmwareUpdating(0x13),
    // < 自動カット/ワインダー設定待ち
    PrintCoreStatusSmallRollWaiting(0x20),
    // < 液晶操作によるテープの排出待ち.
    PrintCoreStatusWaitingForTapeRemoval(0x22),
    // < 彫刻中
    PrintCoreStatusEngraving(0x48),
    // < 彫刻終了
    PrintcoreStatusEngravingEnd(0x49),
    // < フラッシュ中
    PrintCoreStatusEngravingFeed(0x4a),
    // < フラッシュ完了
    PrintCoreStatusEngravingFeedEnd(0x4b);

    private int intValue;

    PrintCoreStatus(int anIntValue) {
        intValue = anIntValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Codes between the blocks, such as 0x07 or 0x21, return null after a full scan.
     */
    public static PrintCoreStatus valueOf(int anIntValue) {
        for (PrintCoreStatus d : values()) {
            if (d.getIntValue() == anIntValue) {
                return d;
            }
        }
        return null;
    }
}
