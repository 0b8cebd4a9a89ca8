package com.epson.lwprint.sdk;

/**
 * ラベル種類定数値
 *<p>
 * 各ラベル種類に対応する定数値を持ちます。<br>
 *
 */
public final class LWPrintTapeKind {

    /** 標準ラベル */
    public static final int Normal      = 0x00;

    /** 転写テープ */
    public static final int Transfer    = 0x01;

    /** ケーブルフラグ */
    public static final int Cable       = 0x10;

    /** インデックスフラグ */
    public static final int Index       = 0x11;

    /** 点字フラグ */
    public static final int Braille     = 0x40;
    /** オレフィン系フィルム */
    public static final int Olefin      = 0x50;
    /** 感熱紙 */
    public static final int ThermalPaper  = 0x51;
    /** チューブ */
    static final int Tube               = 0x52;
    /** ポリエチレンテレフタレートフィルム */
    public static final int PET         = 0x53;
    /** Dieカット1 */
    public static final int DieCut1     = 0x54;
    /** Dieカット2 */
    public static final int DieCut2     = 0x55;
    /** Dieカット3 */
    public static final int DieCut3     = 0x56;
    /** Dieカット4 */
    public static final int DieCut4     = 0x57;
    /** Dieカット5 */
    public static final int DieCut5     = 0x58;

    /** ワイドテープ予約  */
    public static final int WideReserved1   = 0x59;

    /** ワイドテープ予約  */
    public static final int WideReserved2   = 0x5A;

    /** ワイドテープ予約  */
    public static final int WideReserved3   = 0x5B;

    /** ワイドテープ予約  */
    public static final int WideReserved4   = 0x5C;

    /** ワイドテープ予約  */
    public static final int WideReserved5   = 0x5D;

    /** ワイドテープ予約  */
    public static final int WideReserved6   = 0x5E;

    /** ワイドテープ予約  */
    public static final int WideReserved7   = 0x5F;

    /** Dieカット円形  */
    public static final int DieCutCircle    = 0x60;

    /** Dieカット楕円形  */
    public static final int DieCutEllipse   = 0x61;

    /** Dieカット丸角四角  */
    public static final int DieCutRoundedCorners   = 0x62;

    /** Dieカット予約  */
    public static final int DieCutReserved1   = 0x63;

    /** Dieカット予約  */
    public static final int DieCutReserved2   = 0x64;

    /** Dieカット予約  */
    public static final int DieCutReserved3   = 0x65;

    /** Dieカット予約  */
    public static final int DieCutReserved4   = 0x66;

    /** Dieカット予約  */
    public static final int DieCutReserved5   = 0x67;

    /** Dieカット予約  */
    public static final int DieCutReserved6   = 0x68;

    /** Dieカット予約  */
    public static final int DieCutReserved7   = 0x69;

    /** Dieカット予約  */
    public static final int DieCutReserved8   = 0x6A;

    /** Dieカット予約  */
    public static final int DieCutReserved9   = 0x6B;

    /** Dieカット予約  */
    public static final int DieCutReserved10  = 0x6C;

    /** Dieカット予約  */
    public static final int DieCutReserved11  = 0x6D;

    /** Dieカット予約  */
    public static final int DieCutReserved12  = 0x6E;

    /** Dieカット予約  */
    public static final int DieCutReserved13  = 0x6F;

    /** 自己融着テープ  */
    public static final int HST                 = 0x70;

    /** ビニールテープ */
    public static final int Vinyl       = 0x80;

    /** クリーニング */
    public static final int Cleaning = 0x90;

    /** 機材管理 */
    public static final int EquipmentManagement = 0x91;

    /** リボン */
    public static final int Ribbon      = 0x92;

    /** マグネット */
    public static final int Magnet      = 0x93;

    /** 蛍光テープ */
    public static final int LuminousLight = 0x94;

    /** 高品位紙 */
    public static final int HighQualityPaper = 0x95;

    /** アイロン */
    public static final int Iron = 0x96;

    /** ビッグロールダイカット用 */
    public static final int BigrollDieCut = 0x97;

    /** ビッグロールPET */
    public static final int BrPET    = 0xC9;

    /** ビッグロールビニール */
    public static final int BrVinyl  = 0xCA;

    /** ビッグロール自己融着 */
    public static final int BrHST    = 0xCB;

    /** ビッグロール自己融着ラミ */
    public static final int BrSelfLam    = 0xCC;
    /** ビッグロールDie自己融着ラミ1 */
    public static final int BrDieCutSelfLam1    = 0xD2;
    /** ビッグロールDie自己融着ラミ2 */
    public static final int BrDieCutSelfLam2    = 0xD3;
    /** ビッグロールDie自己融着ラミ3 */
    public static final int BrDieCutSelfLam3    = 0xD4;
    /** ビッグロールDie自己融着ラミ4 */
    public static final int BrDieCutSelfLam4    = 0xD5;
    /** ビッグロールDie自己融着1 */
    public static final int BrDieCutHST1    = 0xD6;
    /** ビッグロールDie自己融着2 */
    public static final int BrDieCutHST2    = 0xD7;

    /** 不明 */
    public static final int Unknown     = -1;

    /**
     * ただのコンストラクタ
     *<p>
     * 本クラスは定数のみを保持しています。<br>
     * 本クラスはインスタンス化されません。<br>
     *
     */
    private LWPrintTapeKind() {
    }
}
