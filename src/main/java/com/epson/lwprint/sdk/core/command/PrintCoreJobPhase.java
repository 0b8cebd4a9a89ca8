/*
 * Job phase codes 1 to 4 with no constant for 0, so valueOf(0), like any number outside 1 to 4,
 * returns null after scanning the four constants.
 */
package com.epson.lwprint.sdk.core.command;

public enum PrintCoreJobPhase {
    // /< ジョブの準備をしている
    PrintCoreJobPhasePrepare(1),
    // /< プリンターでの処理中 (回転テーブル上に出力)
    PrintCoreJobPhaseProcessing(2),
    // /< プリンターからの取り出し待ち (排出トレイ内)
    PrintCoreJobPhaseWaitingForPrint(3),
    // /< プリンターからの取り出し済み (排出トレイ外)
    PrintCoreJobPhaseComplete(4);

    private int intValue;

    PrintCoreJobPhase(int anIntValue) {
        intValue = anIntValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public static PrintCoreJobPhase valueOf(int anIntValue) {
        for (PrintCoreJobPhase d : values()) {
            if (d.getIntValue() == anIntValue) {
                return d;
            }
        }
        return null;
    }
}
