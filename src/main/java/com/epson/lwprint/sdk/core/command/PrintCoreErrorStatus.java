/*
 * Error codes in which 0 means no error and each failure is a negative int written in hex:
 * 0xffffffff is -1, counting down to 0xfffffffa at -6, and 0xFFFFFC18 is -1000.
 */
package com.epson.lwprint.sdk.core.command;

public enum PrintCoreErrorStatus {
    // /< エラーなし
    PrintCoreErrorStatusNoError(0x00),
    // /< コネクション失敗
    PrintCoreErrorStatusConnectionFailed(0xffffffff),
    // /< ネットワークエラーにより切断
    PrintCoreErrorStatusDisconnected(0xfffffffe),
    // /< デバイス使用中
    PrintCoreErrorStatusDeviceBusy(0xfffffffd),
    // /< メモリ不足
    PrintCoreErrorStatusOutOfMemory(0xfffffffc),
    // /< デバイス内部エラー
    PrintCoreErrorStatusDeviceError(0xfffffffb),
    // /< 通信エラー
    PrintCoreErrorStatusCommunicationError(0xfffffffa),
    // /< 他のデバイスが使用中
    PrintCoreErrorStatusOtherUsing(0xFFFFFC18);

    private int intValue;

    PrintCoreErrorStatus(int anIntValue) {
        intValue = anIntValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Compares the signed int, so valueOf(-1) finds PrintCoreErrorStatusConnectionFailed; any
     * number not listed gives null.
     */
    public static PrintCoreErrorStatus valueOf(int anIntValue) {
        for (PrintCoreErrorStatus d : values()) {
            if (d.getIntValue() == anIntValue) {
                return d;
            }
        }
        return null;
    }
}
