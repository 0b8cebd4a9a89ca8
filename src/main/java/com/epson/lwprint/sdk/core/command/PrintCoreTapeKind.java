package com.epson.lwprint.sdk.core.command;

/**
 * Tape kind codes as raw ints. Declaration order is not numeric order, and lookups match on the
 * code alone.
 */
public enum PrintCoreTapeKind {

    //! 普通テープ
    PrintCoreTapeKindNormal( 0x00 ),

    //! 転写テープ
    PrintCoreTapeKindTransfer( 0x01 ),

    //! 熱収縮チューブ
    PrintCoreTapeKindCable( 0x10 ),

    //! インデックステープ
    PrintCoreTapeKindIndex( 0x11 ),

    //! 点字テープ
    PrintCoreTapeKindBraille( 0x40 ),

    //! オレフィンテープ
    PrintCoreTapeKindOlefin( 0x50 ),

    //! 感熱紙
    PrintCoreTapeKindThermalPaper( 0x51 ),

    //! Tubeテープ
    PrintCoreTapeKindTube( 0x52 ),

    //! PETテープ
    PrintCoreTapeKindPET( 0x53 ),

    //! ダイカットテープ 1
    PrintCoreTapeKindDieCut1( 0x54 ),

    //! ダイカットテープ 2
    PrintCoreTapeKindDieCut2( 0x55 ),

    //! ダイカットテープ 3
    PrintCoreTapeKindDieCut3( 0x56 ),

    //! ダイカットテープ 4
    PrintCoreTapeKindDieCut4( 0x57 ),

    //! ダイカットテープ 5
    PrintCoreTapeKindDieCut5( 0x58 ),

    //! 予約済みワイドテープ 1
    PrintCoreTapeKindWideReserved1( 0x59 ),

    //! 予約済みワイドテープ 2
    PrintCoreTapeKindWideReserved2( 0x5A ),

    //! 予約済みワイドテープ 3
    PrintCoreTapeKindWideReserved3( 0x5B ),

    //! 予約済みワイドテープ 4
    PrintCoreTapeKindWideReserved4( 0x5C ),

    //! 予約済みワイドテープ 5
    PrintCoreTapeKindWideReserved5( 0x5D ),

    //! 予約済みワイドテープ 6
    PrintCoreTapeKindWideReserved6( 0x5E ),

    //! 予約済みワイドテープ 7
    PrintCoreTapeKindWideReserved7( 0x5F ),

    //! ダイカットテープ
    PrintCoreTapeKindDieCutCircle( 0x60 ),

    //! ダイカットテープ
    PrintCoreTapeKindDieCutEllipse(0x61),

    //! ダイカットテープ
    PrintCoreTapeKindDieCutRoundedCorners(0x62),

    //! ダイカットテープ
    PrintCoreTapeKindDieCutReserved1(0x63),     // 追加ダイカット 予備1

    //! ダイカットテープ
    PrintCoreTapeKindDieCutReserved2(0x64),     // 追加ダイカット 予備2

    //! ダイカットテープ
    PrintCoreTapeKindDieCutReserved3(0x65),     // 追加ダイカット 予備3

    //! ダイカットテープ
    PrintCoreTapeKindDieCutReserved4(0x66),     // 追加ダイカット 予備4

    //! ダイカットテープ
    PrintCoreTapeKindDieCutReserved5(0x67),     // 追加ダイカット 予備5

    //! ダイカットテープ
    PrintCoreTapeKindDieCutReserved6(0x68),     // 追加ダイカット 予備6

    //! ダイカットテープ
    PrintCoreTapeKindDieCutReserved7(0x69),     // 追加ダイカット 予備7

    //! ダイカットテープ
    PrintCoreTapeKindDieCutReserved8(0x6A),     // 追加ダイカット 予備8

    //! ダイカットテープ
    PrintCoreTapeKindDieCutReserved9(0x6B),     // 追加ダイカット 予備9

    //! ダイカットテープ
    PrintCoreTapeKindDieCutReserved10(0x6C),     // 追加ダイカット 予備10

    //! ダイカットテープ
    PrintCoreTapeKindDieCutReserved11(0x6D),     // 追加ダイカット 予備11

    //! ダイカットテープ
    PrintCoreTapeKindDieCutReserved12(0x6E),     // 追加ダイカット 予備12

    //! ダイカットテープ
    PrintCoreTapeKindDieCutReserved13(0x6F),     // 追加ダイカット 予備13

    //! HSTテープ
    PrintCoreTapeKindHST(0x70),

    //! ビニールテープ
    PrintCoreTapeKindVinyl(0x80),

    //! クリーニングテープ
    PrintCoreTapeKindCleaning(0x72),

    //! 設備管理テープ
    PrintCoreTapeKindEquipmentManagement(0x91),

    //! リボン
    PrintCoreTapeKindRibbon(0x92),

    //! マグネットテープ
    PrintCoreTapeKindMagnet(0x93),

    //! 蓄光テープ
    PrintCoreTapeKindLuminousLight(0x94),

    //! 高品質紙
    PrintCoreTapeKindHighQualityPaper(0x95),   // 高品質紙

    //! アイロンテープ
    PrintCoreTapeKindIron(0x96),   // アイロンテープ

    //! 大巻きダイカットテープ
    PrintCoreTapeKindBigrollDieCut(0x97),

    //! BR PETテープ
    PrintCoreTapeKindBrPET(0xC9),

    //! BR VINYLテープ
    PrintCoreTapeKindBrVinyl(0xCA),

    //! BR HSTテープ
    PrintCoreTapeKindBrHST(0xCB),

    //! BRセルフラミネートテープ
    PrintCoreTapeKindBrSelfLam(0xCC),

    //! BRセルフラミネートダイカットテープ 1
    PrintCoreTapeKindBrDieCutSelfLam1(0xD2),

    //! BRセルフラミネートダイカットテープ 2
    PrintCoreTapeKindBrDieCutSelfLam2(0xD3),

    //! BRセルフラミネートダイカットテープ 3
    PrintCoreTapeKindBrDieCutSelfLam3(0xD4),

    //! BRセルフラミネートダイカットテープ 4
    PrintCoreTapeKindBrDieCutSelfLam4(0xD5),

    //! BR HSTダイカットテープ 1
    PrintCoreTapeKindBrDieCutHST1(0xD6),

    //! BR HSTダイカットテープ 2
    PrintCoreTapeKindBrDieCutHST2(0xD7),

    //! 不明なテープ
    PrintCoreTapeKindUnknow(-1);

    /**
     * ObjectData.getBorderWidth compares this code against 210..215, which is 0xD2..0xD7, the BR
     * self-laminate and BR HST die-cut kinds. Renumbering those constants changes border drawing.
     */
    private int intValue;

    PrintCoreTapeKind(int aIntValue)
    {
        intValue = aIntValue;
    }

    public int getIntValue()
    {
        return intValue;
    }

    /**
     * Returns the first constant, in declaration order, whose code equals aIntValue. An unmatched
     * code gives null, not PrintCoreTapeKindUnknow; only -1 maps to PrintCoreTapeKindUnknow.
     */
    public static PrintCoreTapeKind valueOf(int aIntValue) {
        for (PrintCoreTapeKind v : values()) {
            if (v.getIntValue() == (aIntValue)) {
                return v;
            }
        }
        return null;
    }
}
