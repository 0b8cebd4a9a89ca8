/*
 * Keeps a table of printer capabilities per model and answers lookups on it, plus a static
 * calculation of printable length from tape width and resolution. The constructor fills
 * _information with one string-to-string map per model key, and getInformation and
 * getStatusLengthForModel read that map, so an instance must be built before any lookup.
 * getStatusLengthForModel parses the stored status length back into an int. getPrintableSize is
 * static and reads only the two private tables, using a tape-width code as the row and a
 * resolution as the column. getSupportModels and getBonjourSupportModels build fresh collections
 * from literals on every call, not from _information.
 */
package com.epson.lwprint.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * プリンタ製品情報クラス
 *<p>
 * プリンタ製品に依存した情報を提供します。
 *
 */
public class LWPrintProductInformation {

    public static final String COPYRIGHT = "Copyright(C) Example Labs Ltd. 2013-2022. All rights reserved.";
    /** 印刷ラベル解像度 */
    public static final String LWPrintProductResolution = "Resolution";
    /** ステータス情報データ長 */
    public static final String LWPrintProductStatusLength = "Status Length";
    /** ハーフカット可能 */
    public static final String LWPrintProductHalfcut = "Halfcut";
    /** 印字速度可変 */
    public static final String LWPrintProductLowSpeed = "LowSpeed";
    /** 印字可能ラベル種類 */
    public static final String LWPrintProductKindOfTape = "Kind of Tape";
    /** 対応コマンドレベル */
    public static final String LWPrintProductCommandLevel = "Command Level";
    /** ジョブの再開可能 */
    public static final String LWPrintProductResumeJob = "Resume Job";
    /** 製品の型番 */
    public static final String LWPrintProductModelNumber = "Model Number";

    /** バージョン */
    public static final String LWPrintProductVersionString = "1.6.5";

    /**
     * The constructor stores these per model as text, and getStatusLengthForModel turns them back
     * into ints, so a registered model yields 20, 8 or 78 depending on which constant it was
     * given.
     */
    public static final int WAFFLE_STATUS_LENGTH = 20;          //ワッフルのステータス長
    public static final int FIRST_GENERATION_LENGTH = 8;        //第一世代のステータス長
    public static final int NOTICE_8BIT_MODEL_LENGTH = 24;
    public static final int MACRON_STATUS_LENGTH = 78;          //マクロンのステータス長
    /**
     * Keyed by the exact model string; each value is a Map<String, String> built in the
     * constructor and held as Object, so getInformation must cast it back. HashMap lookups are
     * case-sensitive, so a key that differs only in case or spacing finds nothing.
     */
    Map<String, Object> _information = new HashMap<String, Object>();

    public static final int DIE_CUT_AREA = 592;
    /**
     * コンストラクタ
     *<p>
     * インスタンスを作成しプリンタ製品情報を生成します。<br>
     *
     */
    public LWPrintProductInformation(){
        // Each model gets a new map, because put stores the reference rather than a copy; reusing
        // one map across entries would make every key share the same details. All values, numbers
        // included, are stored as strings.
        Map<String, String> detail = null;

        detail = new HashMap<String, String>();
        detail.put(LWPrintProductResolution, "360");
        detail.put(LWPrintProductStatusLength, String.valueOf(WAFFLE_STATUS_LENGTH));
        detail.put(LWPrintProductHalfcut, "YES");
        detail.put(LWPrintProductLowSpeed, "YES");
        detail.put(LWPrintProductCommandLevel, "3");
        detail.put(LWPrintProductResumeJob, "YES");
        detail.put(LWPrintProductModelNumber, "1000");
        // A comma-separated list of integer codes kept as one string; nothing in this class splits
        // or parses it.
        detail.put(LWPrintProductKindOfTape, "2,3,4,5,6,7");
        _information.put("LW-1000P", detail);

        detail = new HashMap<String, String>();
        detail.put(LWPrintProductResolution, "180");
        detail.put(LWPrintProductStatusLength, String.valueOf(FIRST_GENERATION_LENGTH));
        detail.put(LWPrintProductHalfcut, "NO");
        detail.put(LWPrintProductLowSpeed, "NO");
        detail.put(LWPrintProductCommandLevel, "1");
        detail.put(LWPrintProductResumeJob, "NO");
        detail.put(LWPrintProductModelNumber, "1001");
        detail.put(LWPrintProductKindOfTape, "2,3,4,5,6");
        _information.put("LW-600P", detail);

        detail = new HashMap<String, String>();
        detail.put(LWPrintProductResolution, "360");
        detail.put(LWPrintProductStatusLength, String.valueOf(WAFFLE_STATUS_LENGTH));
        detail.put(LWPrintProductHalfcut, "YES");
        detail.put(LWPrintProductLowSpeed, "YES");
        detail.put(LWPrintProductCommandLevel, "3");
        detail.put(LWPrintProductResumeJob, "YES");
        detail.put(LWPrintProductModelNumber, "1100");
        detail.put(LWPrintProductKindOfTape, "1,2,3,4,5,6,7");
        _information.put("OK1000P", detail);

        detail = new HashMap<String, String>();
        detail.put(LWPrintProductResolution, "180");
        detail.put(LWPrintProductStatusLength, String.valueOf(FIRST_GENERATION_LENGTH));
        detail.put(LWPrintProductHalfcut, "NO");
        detail.put(LWPrintProductLowSpeed, "NO");
        detail.put(LWPrintProductCommandLevel, "1");
        detail.put(LWPrintProductResumeJob, "NO");
        detail.put(LWPrintProductModelNumber, "1101");
        detail.put(LWPrintProductKindOfTape, "1,2,3,4,5,6");
        _information.put("OK600P", detail);

        detail = new HashMap<String, String>();
        detail.put(LWPrintProductResolution, "360");
        detail.put(LWPrintProductStatusLength, String.valueOf(WAFFLE_STATUS_LENGTH));
        detail.put(LWPrintProductHalfcut, "YES");
        detail.put(LWPrintProductLowSpeed, "YES");
        detail.put(LWPrintProductCommandLevel, "3");
        detail.put(LWPrintProductResumeJob, "YES");
        detail.put(LWPrintProductModelNumber, "1200");
        detail.put(LWPrintProductKindOfTape, "1,2,3,4,5,6,7");
        _information.put("LW-PX800", detail);

        detail = new HashMap<String, String>();
        detail.put(LWPrintProductResolution, "180");
        detail.put(LWPrintProductStatusLength, String.valueOf(FIRST_GENERATION_LENGTH));
        detail.put(LWPrintProductHalfcut, "NO");
        detail.put(LWPrintProductLowSpeed, "NO");
        detail.put(LWPrintProductCommandLevel, "1");
        detail.put(LWPrintProductResumeJob, "NO");
        detail.put(LWPrintProductModelNumber, "1201");
        detail.put(LWPrintProductKindOfTape, "1,2,3,4,5,6");
        _information.put("LW-PX400", detail);

        detail = new HashMap<String, String>();
        detail.put(LWPrintProductResolution, "180");
        detail.put(LWPrintProductStatusLength, String.valueOf(FIRST_GENERATION_LENGTH));
        detail.put(LWPrintProductHalfcut, "NO");
        detail.put(LWPrintProductLowSpeed, "NO");
        detail.put(LWPrintProductCommandLevel, "1");
        detail.put(LWPrintProductResumeJob, "NO");
        detail.put(LWPrintProductModelNumber, "1300");
        detail.put(LWPrintProductKindOfTape, "1,2,3,4,5");
        _information.put("LW-C410", detail);

        // Unlike the other entries with a status length of 78, this one has 360 resolution, no
        // half cut, no low speed and command level 5.
        detail = new HashMap<String, String>();
        detail.put(LWPrintProductResolution, "360");
        detail.put(LWPrintProductStatusLength, String.valueOf(MACRON_STATUS_LENGTH));
        detail.put(LWPrintProductHalfcut, "NO");
        detail.put(LWPrintProductLowSpeed, "NO");
        detail.put(LWPrintProductCommandLevel, "5");
        detail.put(LWPrintProductResumeJob, "NO");
        detail.put(LWPrintProductModelNumber, "1301");
        detail.put(LWPrintProductKindOfTape, "1,2,3,4,5,6");
        _information.put("LW-C610", detail);

        detail = new HashMap<String, String>();
        detail.put(LWPrintProductResolution, "180");
        detail.put(LWPrintProductStatusLength, String.valueOf(FIRST_GENERATION_LENGTH));
        detail.put(LWPrintProductHalfcut, "NO");
        detail.put(LWPrintProductLowSpeed, "NO");
        detail.put(LWPrintProductCommandLevel, "1");
        detail.put(LWPrintProductResumeJob, "NO");
        detail.put(LWPrintProductModelNumber, "1400");
        detail.put(LWPrintProductKindOfTape, "1,2,3,4,5,6");
        _information.put("LW-Z710", detail);

        detail = new HashMap<String, String>();
        detail.put(LWPrintProductResolution, "180");
        detail.put(LWPrintProductStatusLength, String.valueOf(FIRST_GENERATION_LENGTH));
        detail.put(LWPrintProductHalfcut, "NO");
        detail.put(LWPrintProductLowSpeed, "NO");
        detail.put(LWPrintProductCommandLevel, "1");
        detail.put(LWPrintProductResumeJob, "NO");
        detail.put(LWPrintProductModelNumber, "10000");
        detail.put(LWPrintProductKindOfTape, "1,2,3,4,5,6");
        _information.put("MP100", detail);

        // The 300 resolution of this entry and the next matches the last column of SizeIndexTable,
        // so getPrintableSize returns a nonzero table value for these models when called with 300.
        detail = new HashMap<String, String>();
        detail.put(LWPrintProductResolution, "300");
        detail.put(LWPrintProductStatusLength, String.valueOf(MACRON_STATUS_LENGTH));
        detail.put(LWPrintProductHalfcut, "YES");
        detail.put(LWPrintProductLowSpeed, "YES");
        detail.put(LWPrintProductCommandLevel, "4");
        detail.put(LWPrintProductResumeJob, "YES");
        detail.put(LWPrintProductModelNumber, "1501");
        detail.put(LWPrintProductKindOfTape, "1,2,3,4,5,6,7,12");
        _information.put("LW-Z5010", detail);

        detail = new HashMap<String, String>();
        detail.put(LWPrintProductResolution, "300");
        detail.put(LWPrintProductStatusLength, String.valueOf(MACRON_STATUS_LENGTH));
        detail.put(LWPrintProductHalfcut, "YES");
        detail.put(LWPrintProductLowSpeed, "YES");
        detail.put(LWPrintProductCommandLevel, "4");
        detail.put(LWPrintProductResumeJob, "YES");
        detail.put(LWPrintProductModelNumber, "1500");
        detail.put(LWPrintProductKindOfTape, "1,2,3,4,5,6,7,12");
        _information.put("LW-Z5000", detail);
    }

    /**
     * ライブラリのバージョン取得
     *<p>
     * 使用しているライブラリのバージョンを取得します。<br>
     *
     * @return ライブラリのバージョン(x.y.z)が返されます。
     *
     */
    public static final String getVersion() {
        // Static, so the version can be read without building the model table.
        return LWPrintProductVersionString;
    }

    /**
     * 情報の取得
     *<p>
     * 本ライブラリがサポートするプリンタ製品に対しての情報を取得します。<br>
     *
     * @param model   プリンタ製品のモデル文字列を指定
     *<p>
     * プリンタ製品モデル名( 大文字, スペースなし )<br>
     * LW-C410, MP100, LW-C610 等<br>
     * <p>
     * @return プリンタ製品情報がMapで返されます。
     *<p>
     * [キー]  LWPrintProductStatusLength や LWPrintProductResolution 等<br>
     * [値]    String 型で定義<br>
     *<p>
     */
    public Map<String, String> getInformation(String model) {
        // Returns the stored map itself, not a copy, so a caller's changes to it show up in later
        // lookups on this instance; an unregistered model yields null. The cast is unchecked and
        // relies on the constructor having stored only Map<String, String> values.
        return (Map<String, String>)_information.get(model);
    }

    /**
     * ステータス情報の長さ
     *<p>
     * 指定モデルのステータス情報の長さを取得<br>
     * <br>
     * @param model  プリンタ製品のモデル文字列を指定
     *<p>
     * プリンタ製品モデル名( 大文字, スペースなし )<br>
     * LW-C410, MP100, LW-C610 等<br>
     * <p>
     * @return ステータス情報の長さを返します。<br>
     *
     */
    public int getStatusLengthForModel(String model) {
        // Starts at 0, so an unknown model, a missing status-length entry or text that does not
        // parse all end in 0 rather than an exception.
        int statusLength = 0;
        String productStatusLength ;
        Map<String, String> productInfo = getInformation(model);
        if( productInfo != null ) { 
            productStatusLength = productInfo.get(LWPrintProductStatusLength);
            if( productStatusLength != null ) {
                try {
                    // A NumberFormatException is caught and leaves statusLength at 0; for a model
                    // stored with WAFFLE_STATUS_LENGTH this parses "20" to 20.
                    statusLength = Integer.parseInt(productStatusLength);
                } catch ( NumberFormatException e) {
                }
            }
        }
        return statusLength ;
    }
    /**
     * Bonjour 対応プリンター機種名配列
     *<p>
     * Bonjour でサポートしているプリンタ機種名配列<br>
     *
     * @return Bonjour対応プリンタ機種名配列。順番は識別しやすい順番になっていません。<br>
     *
     */
    public String[] getBonjourSupportModels() {
        // Built anew on each call, so a caller may change the returned array freely. Some entries
        // are written in a parenthesised form that differs from the keys in _information, so they
        // must be compared as given.
        String[] models = { "(EPSON LW-1000P)", "LW-600P", "(EPSON OK1000P)", "OK600P",
                            "(EPSON LW-PX800)", "LW-PX400", "LW-C410", "LW-Z710", "MP100",
                            "(EPSON LW-Z5000)", "(EPSON LW-Z5010)", "LW-C610"};
        return models;
    }

    /**
     * サポート機種モデル情報の取得
     *<p>
     * 本ライブラリがサポートするプリンタ製品に対しての情報を提供します。<br>
     *
     * @return サポートしている機種モデル文字列のMapを返します。
     *<p>
     * [キー][値]  LW-C410, MP100, LW-C610 等<br>
     *
     */
    public Map<String, String> getSupportModels() {

        // A new map on each call, whose keys and values are identical model strings; it is filled
        // from literals, so adding a model to the constructor does not add it here.
        Map<String, String> models = new HashMap<String, String>();
        models.put("LW-1000P", "LW-1000P");
        models.put("LW-600P", "LW-600P");
        models.put("OK1000P", "OK1000P");
        models.put("OK600P", "OK600P");
        models.put("LW-PX800", "LW-PX800");
        models.put("LW-PX400", "LW-PX400");
        models.put("LW-C410", "LW-C410");
        models.put("LW-Z710", "LW-Z710");
        models.put("MP100", "MP100");
        models.put("LW-Z5010", "LW-Z5010");
        models.put("LW-Z5000", "LW-Z5000");
        models.put("LW-C610", "LW-C610");

        return models;
    }

    /** 各テープ中のカット可能サイズ */
    private static final int[][] PrintableSizeTable = {
        {0,0,0,0},       //0 none
         {22,33,44,36},   //1 Normal_4mm
         {36,54,72,60},  //2 Normal_6mm
         {54,81,108,90},  //3 Normal_9mm
         {72,108,144,120},//4 Normal_12mm
         {108,162,216,180},//5 Normal_18mm
        {128,192,288,238},//6 Normal_24mm
        {192,288,384,361},//7 Normal_36mm
         {0,0,0,0},       //8 Cable_24mm
         {0,0,0,0},       //9 Cable_36mm
        //マクロン
        {297,446,595,496},//10 Normal_50mm
        {652,979,1305,1088},//11 Normal_100mm
        {339,509,679,566} //12 Normal_New50mm
    };

    /**
     * The position of a resolution in this array is the column used in PrintableSizeTable; the
     * order is not ascending, and 300 is last, at index 3.
     */
    private static final int[] SizeIndexTable = {180,270,360,300};   //テーブルのsizeインデックス
    /**
     * 印字可能サイズの取得
     *<p>
     * テープサイズ、解像度、プリンタモデルからテープカットで分離されないサイズ(印字可能サイズ)を取得します。<br>
     * @param tapeWidth テープ幅
     *<p>
     * LWPrintTapeWidth[Normal_4mm - Cable_36mm]など<br>
     *
     * @param resolution 解像度<br>
     * @param modelNumber プリンタモデル<br>
     * @return 印字可能な長さ<br>
     *         無効値の場合 0f が返されます。
     *<p>
     */
    public static float getPrintableSize(int tapeWidth, int resolution, int modelNumber) {
        // 機種とテープ幅の組み合わせによる固定値
        if( (modelNumber == LWPrintModelNumber.ModelNumberLWC410) && (tapeWidth == LWPrintTapeWidth.Normal_18mm) ) {
            // These two model and width pairs skip the table and return a fixed length for any
            // resolution, even one the table would turn into 0.
            return 96f;
        }
        if( (modelNumber == LWPrintModelNumber.ModelNumberLWC610) && (tapeWidth == LWPrintTapeWidth.Normal_24mm) ) {
            return 256f;
        }

        // A negative or too-large width, including Unknown (-1), falls back to row 0, which is all
        // zeros, so the result is 0 instead of an array index exception; the table has 13 rows,
        // for codes 0 to 12.
        tapeWidth = ((tapeWidth < 0) || (PrintableSizeTable.length <= tapeWidth)) ? 0 : tapeWidth;
        int[] table = PrintableSizeTable[tapeWidth];
        int sizeIndex = -1;
        // Linear search for the first exact match; a resolution that is not in the array leaves
        // sizeIndex at -1.
        for( int index = 0; index < SizeIndexTable.length; index++ ) {
            if( SizeIndexTable[index] == resolution ) {
                sizeIndex = index;
                break;
            }
        }
        // Example: Normal_12mm (4) at 360 picks the row {72,108,144,120} and column 2, giving
        // 144f, while 200 matches no column and gives 0f. Cable widths (8, 9) always give 0f
        // through their zero rows.
        return (sizeIndex != -1) ? table[sizeIndex] : 0.0f;
    }
}
