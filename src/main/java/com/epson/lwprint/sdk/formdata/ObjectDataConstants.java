/*
 * Holds the string keys looked up in a form object's map and the string values those keys may
 * carry, grouped by kind: frame layout and borders, text and fonts, images and binarization, 1D
 * barcodes and QR codes. ObjectDataFactory reads LWContentType from here, and ObjectDataBarcode
 * reads the barcode keys. Every field is a public static String, so readers compare by text. Four
 * values share the same text "NO": LWFontBoldNO, LWFontItalicNO, LWBarcodeCheckDigitNO and
 * LWBarcodeShowTextNO, so that text alone does not tell which option it came from. The "bt" width
 * and ratio entries are separate strings from the plain ones.
 */
package com.epson.lwprint.sdk.formdata;

/**
 * Keys come first, then values. ObjectDataBarcode reads its stretch flag under the literal
 * "LWBarcodeStretch", and ObjectDataDataMatrix reads its shape and prefix under literal keys not
 * declared here. Renaming a key in this class therefore does not change those reads.
 */
public class ObjectDataConstants {
    /*
     * キー
     */
    /* オブジェクトのタイプ */
    public static String LWContentType = "LWContentType";
    /* LWコンテンツ ID */
    public static String LWContentID = "LWContentID";
    /* マージン */
    public static String LWMargins = "LWMargins";
    /* マージンのカスタム値 */
    public static String LWMarginsValue = "LWMarginsValue";
    /* オブジェクト内の子要素間の方向 */
    public static String LWLayoutDirection = "LWLayoutDirection";
    /* フレーム・サイズ・モード */
    public static String LWFrameSizeMode = "LWFrameSizeMode";
    /* フレームの指定するテープ長 */
    public static String LWLength = "LWLength";
    /* フレームの指定するテープ長、mm */
    public static String LWLengthMM = "LWLengthMM";
    /* フレームの指定するテープ長、inch */
    public static String LWLengthInch = "LWLengthInch";
    /* テープカット 自動 */
    public static String LWTapeLengthAuto = "LWTapeLengthAuto";
    /* 外枠線の装飾 */
    public static String LWBorderType = "LWBorderType";
    /* 罫線のスタイル */
    public static String LWLineStyle = "LWLineStyle";
    /* 罫線の太さ */
    public static String LWLineThickness = "LWLineThickness";
    /* フレームの子要素 */
    public static String LWFrames = "LWFrames";
    /* コンテンツ幅 */
    public static String LWContentWidth = "LWContentWidth";
    /* コンテンツ高さ */
    public static String LWContentHeight = "LWContentHeight";
    /* コンテンツ回転 */
    public static String LWContentRotate = "LWContentRotate";
    /* コンテンツ回転角度（LWContentRotate:LWContentRotateDegree のとき有効） */
    public static String LWContentRotateDegreeValue = "LWContentRotateDegreeValue";
    /* フォント */
    public static String LWFont = "LWFont";
    /* フォントの種類 */
    public static String LWTypeFace = "LWTypeFace";
    /* フォントのサイズ */
    public static String LWFontSize = "LWFontSize";
    /* フォント・ポイントのカスタム値 */
    public static String LWFontPointValue = "LWFontPointValue";
    /* 字体：太字 */
    public static String LWFontBold = "LWFontBold";
    /* 字体：斜体 */
    public static String LWFontItalic = "LWFontItalic";
    /* テキストの回頭 */
    public static String LWTextAlignment = "LWTextAlignment";
    /* 1行に収まらない場合の対応 */
    public static String LWLineBreakMode = "LWLineBreakMode";
    /* 画像配置 */
    public static String LWImageAlignment = "LWImageAlignment";
    /* 平滑化の方法 */
    public static String LWBinarizationMode = "LWBinarizationMode";
    /* 初期閾値 */
    public static String LWBinarizationThreshold = "LWBinarizationThreshold";
    /* バーコードタイプ */
    public static String LWBarcodeType = "LWBarcodeType";
    /* チェックデジット */
    public static String LWBarcodeCheckDigit = "LWBarcodeCheckDigit";
    /* 文字列の表示 */
    public static String LWBarcodeShowText = "LWBarcodeShowText";
    /* バーコードの幅 */
    public static String LWBarcodeWidth = "LWBarcodeWidth";
    /* バーコードの太い線と細い線の比率 */
    public static String LWBarcodeRatio = "LWBarcodeRatio";
    /* バーコードのサイズ伸ばす */
    public static String LWBarcodeStretch = "LWBarcodeStretch";
    /* QRコード誤り訂正レベル */
    public static String LWQRCorrectQualityType = "LWQRCorrectQualityType";
    /* QRコード文字エンコード種別 */
    public static String LWQREncodeType = "LWQREncodeType";
    /* 要素の分配 */
    public static String LWDivisionMethod = "LWDivisionMethod";

    /*
     * 値
     */
    /* オブジェクトのタイプ：フレーム */
    public static String LWContentTypeFrame = "LWContentTypeFrame";
    /* オブジェクトのタイプ：文字列 */
    public static String LWContentTypeString = "LWContentTypeString";
    /* オブジェクトのタイプ：縦文字列 */
    public static String LWContentTypeVerticalString = "LWContentTypeVerticalString";
    /* オブジェクトのタイプ：写真 */
    public static String LWContentTypeImage = "LWContentTypeImage";
    /* オブジェクトのタイプ：QRコード */
    public static String LWContentTypeQRCode = "LWContentTypeQRCode";
    /* オブジェクトのタイプ：バーコード */
    public static String LWContentTypeBarcode = "LWContentTypeBarcode";
    /* マージンの値：標準 */
    public static String LWMarginsStandard = "LWMarginsStandard";
    /* マージンの値：小 */
    public static String LWMarginsMinimum = "LWMarginsMinimum";
    /* マージンの値：大 */
    public static String LWMarginsLarge = "LWMarginsLarge";
    /* マージンの値：設定無し */
    public static String LWMarginsNumber = "LWMarginsNumber";
    /* マージンの値をmmで指定 */
    public static String LWMarginsNumberMM = "LWMarginsNumberMM";
    /* マージンの値をInchで指定 */
    public static String LWMarginsNumberInch = "LWMarginsNumberInch";
    /* レイアウトの方向の値：水平 */
    public static String LWLayoutDirectionHorizontal = "LWLayoutDirectionHorizontal";
    /* レイアウトの方向の値：垂直 */
    public static String LWLayoutDirectionVertical = "LWLayoutDirectionVertical";
    /* フレームサイズのキー */
    public static String LWFrameSizeMM = "LWFrameSizeMM";
    /**
     * Inch counterpart of LWFrameSizeMM in the group of frame size keys.
     */
    public static String LWFrameSizeInch = "LWFrameSizeInch";
    /**
     * Percent counterpart in the same group, so the three keys differ only by unit.
     */
    public static String LWFrameSizePercent = "LWFrameSizePercent";
    /* フレームサイズのモード */
    public static String LWFrameSizeModeMM = "LWFrameSizeModeMM";
    /**
     * Mode value for inches, listed with the mm and percent modes under the frame size mode group.
     */
    public static String LWFrameSizeModeInch = "LWFrameSizeModeInch";
    /**
     * Mode value for percent. Its text differs from the LWFrameSizePercent key, so a mode check
     * must compare against this value and not the key.
     */
    public static String LWFrameSizeModePercent = "LWFrameSizeModePercent";
    /* 外枠線：装飾しない */
    public static String LWBorderTypeNone = "LWBorderTypeNone";
    /* 外枠線：外枠線1重 */
    public static String LWBorderTypeSquare = "LWBorderTypeSquare";
    /* 外枠線：外枠線2重 */
    public static String LWBorderTypeRound = "LWBorderTypeRound";
    /* 外枠線：左右 */
    public static String LWBorderTypeLeftRight = "LWBorderTypeLeftRight";
    /* 外枠線：上下 */
    public static String LWBorderTypeTopBottom = "LWBorderTypeTopBottom";
    /* 外枠線：上 */
    public static String LWBorderTypeTop = "LWBorderTypeTop";
    /* 外枠線：下 */
    public static String LWBorderTypeBottom = "LWBorderTypeBottom";
    /* 外枠線：左 */
    public static String LWBorderTypeLeft = "LWBorderTypeLeft";
    /* 外枠線：右 */
    public static String LWBorderTypeRight = "LWBorderTypeRight";
    /* 罫線のスタイル：実線 */
    public static String LWLineStyleSolid = "LWLineStyleSolid";
    /* 罫線のスタイル：点線 */
    public static String LWLineStyleDotted = "LWLineStyleDotted";
    /* 罫線の太さ：太 */
    public static String LWLineThicknessBold  = "LWLineThicknessBold";
    /* 罫線の太さ：標準 */
    public static String LWLineThicknessStandard  = "LWLineThicknessStandard";
    /* 罫線の太さ：細 */
    public static String LWLineThicknessThin = "LWLineThicknessThin";
    /* コンテンツ回転:0 */
    public static String LWContentRotate0 = "LWContentRotate0";
    /* コンテンツ回転:90 */
    public static String LWContentRotate90 = "LWContentRotate90";
    /* コンテンツ回転:180 */
    public static String LWContentRotate180 = "LWContentRotate180";
    /* コンテンツ回転:270 */
    public static String LWContentRotate270 = "LWContentRotate270";
    /* コンテンツ回転 */
    public static String LWContentRotateDegree = "LWContentRotateDegree";
    /* フォントの種類：DEFAULT */
    public static String LWTypeFaceDEFAULT = "LWTypeFaceDEFAULT";
    /* フォントの種類：DEFAULTBOLD */
    public static String LWTypeFaceDEFAULTBOLD = "LWTypeFaceDEFAULTBOLD";
    /* フォントの種類：MONOSPACE */
    public static String LWTypeFaceMONOSPACE = "LWTypeFaceMONOSPACE";
    /* フォントの種類：SANSSERIF */
    public static String LWTypeFaceSANSSERIF = "LWTypeFaceSANSSERIF";
    /* フォントの種類：SERIF */
    public static String LWTypeFaceSERIF = "LWTypeFaceSERIF";
    /* フォントサイズ：大 */
    public static String LWFontSizeLarge = "LWFontSizeLarge";
    /* フォントサイズ：中 */
    public static String LWFontSizeMedium = "LWFontSizeMedium";
    /* フォントサイズ：小 */
    public static String LWFontSizeSmall = "LWFontSizeSmall";
    /* フォントサイズ：指定ポイント */
    public static String LWFontSizePoint = "LWFontSizePoint";
    /* 字体：太字なし */
    public static String LWFontBoldNO = "NO";
    /* 字体：斜字なし */
    public static String LWFontItalicNO = "NO";
    /* テキスト回頭：左揃え */
    public static String LWTextAlignmentLeft = "LWTextAlignmentLeft";
    /* テキスト回頭：中央揃え */
    public static String LWTextAlignmentCenter = "LWTextAlignmentCenter";
    /* テキスト回頭：右揃え */
    public static String LWTextAlignmentRight = "LWTextAlignmentRight";
    /* オーバーフローの対応：はみ出る部分は表示しない */
    public static String LWLineBreakModeClip = "LWLineBreakModeClip";
    /* オーバーフローの対応：日本語の伸ばして調整 */
    public static String LWLineBreakModeStrech = "LWLineBreakModeStrech";
    /**
     * A separate value from LWLineBreakModeStrech above, with different text, so code that matches
     * one string does not match the other even though both sit in the stretch group.
     */
    public static String LWLineBreakModeStretch = "LWLineBreakModeStretch";
    /* オーバーフローの対応：フォントを縮小して調整 */
    public static String LWLineBreakModeReducation = "LWLineBreakModeReducation";
    /**
     * Likewise a separate value from LWLineBreakModeReducation: same font-reduction group,
     * different text.
     */
    public static String LWLineBreakModeReduction = "LWLineBreakModeReduction";
    /* オーバーフローの対応：フォントを縮小して段落対応 */
    public static String LWLineBreakModeParagraph = "LWLineBreakModeParagraph";
    /* 画像配置：左揃え */
    public static String LWImageAlignmentLeft = "LWImageAlignmentLeft";
    /* 画像配置：中央揃え */
    public static String LWImageAlignmentCenter = "LWImageAlignmentCenter";
    /* 画像配置：右揃え */
    public static String LWImageAlignmentRight = "LWImageAlignmentRight";
    /* 画像配置：フレームに合わせる */
    public static String LWImageAlignmentFrame = "LWImageAlignmentFrame";
    /* 平滑化処理：自動閾値調整 */
    public static String LWBinarizationModeThreshold = "LWBinarizationModeThreshold";
    /* 平滑化処理：ディザ処理 */
    public static String LWBinarizationModeDither = "LWBinarizationModeDither";
    /* 平滑化処理：ハーフトーン処理 */
    public static String LWBinarizationModeHalftone = "LWBinarizationModeHalftone";

    /* バーコードタイプ：EAN8 */
    public static String LWBarcodeTypeEAN8 = "LWBarcodeTypeEAN8";
    /* バーコードタイプ：EAN13 */
    public static String LWBarcodeTypeEAN13 = "LWBarcodeTypeEAN13";
    /* バーコードタイプ：JAN8 */
    public static String LWBarcodeTypeJAN8 = "LWBarcodeTypeJAN8";
    /* バーコードタイプ：JAN13 */
    public static String LWBarcodeTypeJAN13 = "LWBarcodeTypeJAN13";
    /* バーコードタイプ：ITF */
    public static String LWBarcodeTypeITF = "LWBarcodeTypeITF";
    /* バーコードタイプ：NW7 */
    public static String LWBarcodeTypeNW7 = "LWBarcodeTypeNW7";
    /* バーコードタイプ：UPCA */
    public static String LWBarcodeTypeUPCA = "LWBarcodeTypeUPCA";
    /* バーコードタイプ：UPCE */
    public static String LWBarcodeTypeUPCE = "LWBarcodeTypeUPCE";
    /* バーコードタイプ：CODE39 */
    public static String LWBarcodeTypeCODE39 = "LWBarcodeTypeCODE39";
    /* バーコードタイプ：CODE128 */
    public static String LWBarcodeTypeCODE128 = "LWBarcodeTypeCODE128";
    /* バーコードタイプ：JAN-8 */
    public static String LWBarcodeTypeJAN_8 = "LWBarcodeTypeJAN-8";
    /* バーコードタイプ：JAN-13 */
    public static String LWBarcodeTypeJAN_13 = "LWBarcodeTypeJAN-13";
    /* バーコードタイプ：NW-7 */
    public static String LWBarcodeTypeNW_7 = "LWBarcodeTypeNW-7";
    /* バーコードタイプ：UPC-A */
    public static String LWBarcodeTypeUPC_A = "LWBarcodeTypeUPC-A";
    /* バーコードタイプ：UPC-E */
    public static String LWBarcodeTypeUPC_E = "LWBarcodeTypeUPC-E";
    /* チェックデジット */
    public static String LWBarcodeCheckDigitNO = "NO";
    /* 1D－文字列の表示 */
    public static String LWBarcodeShowTextNO = "NO";
    /* 1D－バーコードの幅：小 */
    public static String LWBarcodeWidthSmall = "LWBarcodeWidthSmall";
    /* 1D－バーコードの幅：標準 */
    public static String LWBarcodeWidthStandard = "LWBarcodeWidthStandard";
    /* 1D－バーコードの幅：大 */
    public static String LWBarcodeWidthLarge = "LWBarcodeWidthLarge";
    /* 1D－バーコードの幅：小（BT） */
    public static String LWBarcodebtWidthSmall = "LWBarcodebtWidthSmall";
    /* 1D－バーコードの幅：標準（BT） */
    public static String LWBarcodebtWidthStandard = "LWBarcodebtWidthStandard";
    /* 1D－バーコードの幅：大（BT） */
    public static String LWBarcodebtWidthLarge = "LWBarcodebtWidthLarge";
    /* 1D－太い線と細い線の比率：小 */
    public static String LWBarcodeRatioSmall = "LWBarcodeRatioSmall";
    /* 1D－太い線と細い線の比率：中 */
    public static String LWBarcodeRatioMedium = "LWBarcodeRatioMedium";
    /* 1D－太い線と細い線の比率：大 */
    public static String LWBarcodeRatioLarge = "LWBarcodeRatioLarge";
    /* 1D－太い線と細い線の比率：小（BT） */
    public static String LWBarcodebtRatioSmall = "LWBarcodebtRatioSmall";
    /* 1D－太い線と細い線の比率：中（BT） */
    public static String LWBarcodebtRatioMedium = "LWBarcodebtRatioMedium";
    /* 1D－太い線と細い線の比率：大（BT） */
    public static String LWBarcodebtRatioLarge = "LWBarcodebtRatioLarge";

    /* QRCode－誤り訂正レベル：小（7%） */
    public static String LWQRCorrectQualityTypeLow = "LWQRCorrectQualityTypeLow";
    /* QRCode－誤り訂正レベル：中（15%） */
    public static String LWQRCorrectQualityTypeMiddle = "LWQRCorrectQualityTypeMiddle";
    /* QRCode－誤り訂正レベル：大（25%） */
    public static String LWQRCorrectQualityTypeQuality = "LWQRCorrectQualityTypeQuality";
    /* QRCode－誤り訂正レベル：唯（30%） */
    public static String LWQRCorrectQualityTypeHigh = "LWQRCorrectQualityTypeHigh";
    /* QRCode－文字エンコード種別（ShiftJIS） */
    public static String LWQREncodeTypeShiftJIS = "LWQREncodeTypeShiftJIS";
    /* QRCode－文字エンコード種別（Windows1252） */
    public static String LWQREncodeTypeWindows1252 = "LWQREncodeTypeWindows1252";
    /* QRCode－文字エンコード種別（UTF8） */
    public static String LWQREncodeTypeUTF8 = "LWQREncodeTypeUTF8";


}
