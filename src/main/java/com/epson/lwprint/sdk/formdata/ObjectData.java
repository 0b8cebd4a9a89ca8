/*
 * Base class for one object laid out on a tape label. The constructor reads per-object settings
 * from objectInfo and device settings from contextInfo, converts the requested frame size to
 * device pixels, and fixes a rotation angle. setBounds then gives the object its rectangle, and
 * setPage selects a page and asks the subclass's determineContentSize for the final size.
 * drawContent strokes the frame lines along the bounds. The border width comes from the printable
 * tape width, the resolution and the model number, and getContentBounds insets the bounds by a
 * border area that depends on drawAreaType and isSingleContent. Text and image content come from a
 * data provider, keyed by content ID and current page.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintDataProvider;
import com.epson.lwprint.sdk.LWPrintProductInformation;
import com.epson.lwprint.sdk.LWPrintTapeKind;

import java.util.Map;

public abstract class ObjectData  {

    /**
     * Stays null until setDataProvider is called; until then both content getters return null.
     */
    private LWPrintDataProvider mDataProvider;

    /**
     * Keys into the two maps the constructor reads. ShowFrame and the LW-prefixed keys are looked
     * up in objectInfo. Resolution, tape width, tape kind, model number, datacom flag, size mode
     * and base size are looked up in contextInfo.
     */
    public final class Consts {
        public static final String ContentType = "LWContentType";
        public static final String ContentID = "LWContentID";
        //! マージン
        public static final String Margins = "LWMargins";
        public static final String MarginsValue = "LWMarginsValue";
        //! レイアウト方向
        public static final String LayoutDirection = "LWLayoutDirection";
        //! フレームサイズモード
        public static final String FrameSizeMode = "LWFrameSizeMode";
        public static final String LengthMM = "LWLengthMM";
        public static final String LengthInch = "LWLengthInch";

        //! テープ長指定
        public static final String TapeLengthAuto = "LWTapeLengthAuto";

        //! 枠線タイプ
        public static final String BorderType = "LWBorderType";
        //! 枠線スタイル
        public static final String LineStyle = "LWLineStyle";
        //! 枠線太さ
        public static final String LineThickness = "LWLineThickness";

        //! フレーム
        public static final String Frames = "LWFrames";
        //! フレーム幅
        public static final String ContentWidth = "LWContentWidth";
        //! フレーム高さ
        public static final String ContentHeight = "LWContentHeight";

        //! フォント
        public static final String Font = "LWFont";
        //! 書体
        public static final String TypeFace = "LWTypeFace";
        //! フォントサイズ
        public static final String FontSize = "LWFontSize";
        //! フォント太字
        public static final String FontBold = "LWFontBold";
        //! フォント斜体
        public static final String FontItalic = "LWFontItalic";
        //! テキスト配置
        public static final String TextAlignment = "LWTextAlignment";
        //! 文字列の改行方法
        public static final String LineBreakMode = "LWLineBreakMode";
        //! 描画位置指定
        public static final String ImageAlignment = "LWImageAlignment";
        //! 変換方法
        public static final String BinarizationMode = "LWBinarizationMode";
        //! 変換のしきい値
        public static final String BinarizationThreshold = "LWBinarizationThreshold";

        //! バーコードタイプ
        public static final String BarcodeType = "LWBarcodeType";
        public static final String BarcodeCheckDigit = "LWBarcodeCheckDigit";
        public static final String BarcodeShowText = "LWBarcodeShowText";
        public static final String BarcodeWidth = "LWBarcodeWidth";
        public static final String BarcodeRatio = "LWBarcodeRatio";
        //! バーコードの印字長さを自動伸縮するか
        public static final String BarcodeStretch = "LWBarcodeStretch";

        //! QRコード誤り訂正レベル
        public static final String QRCorrectQualityType = "LWQRCorrectQualityType";
        //! エンコードタイプ
        public static final String QREncodeType = "LWQREncodeType";
        public static final String QRCodeSize = "LWQRCodeSize";
        public static final String QRCodeSizeStandard = "LWQRCodeSizeStandard";
        public static final String QRCodeSizeLarge = "LWQRCodeSizeLarge";

        //! 印字部分の回転
        public static final String ContentRotate = "LWContentRotate";
        //! 任意角度の設定値
        public static final String ContentRotateDegreeValue = "LWContentRotateDegreeValue";

        //フォントサイズ用
        public static final String FontPointValue = "LWFontPointValue";

        //DataMatrixコード
        public static final String DataMatrixShape = "LWDataMatrixShape";
        public static final String DataMatrixPrefix = "LWDataMatrixPrefix";


        //横方向のピクセル密度（dpi）
        public static final String ObjectParameterResolution = "ObjectParameterResolution";
        //! テープ幅を指定
        public static final String ObjectParameterTapeWidth = "ObjectParameterTapeWidth";
        //! テープ種類を指定
        public static final String ObjectParameterTapeKind = "ObjectParameterTapeKind";
        //! ベースフレームの幅を指定（ピクセル値）
        public static final String ObjectParameterBaseWidth = "ObjectParameterBaseWidth";
        //! ベースフレームの高さを指定（ピクセル値）
        public static final String ObjectParameterBaseHeight = "ObjectParameterBaseHeight";
        //! サイズ指定方法を指定
        public static final String ObjectParameterSizeMode = "ObjectParameterSizeMode";
        //! フレーム線を表示するか
        public static final String ObjectParameterShowFrame = "ObjectParameterShowFrame";
        //! X方向の最大値
        public static final String ObjectParameterMaxX = "ObjectParameterMaxX";
        //! テープ長の自動指定
        public static final String ObjectParameterTapeLengthAuto = "ObjectParameterTapeLengthAuto";
        //! モデル番号を指定
        public static final String ObjectParameterModelNumber = "ObjectParameterModelNumber";
        //! データ通信の場合フラグ
        public static final String ObjectParameterDatacomFlg = "ObjectParameterDatacomFlg";

        /**
         * A private constructor means Consts cannot be instantiated and only serves as a holder
         * for its constants.
         */
        private Consts() {}
    }

    public  enum ContentType
    {
        /// 基本
        Base,
        /// 図形
        Frame,
        /// 文字列(横書き)
        String,
        /// 文字列(縦書き)
        VerticalString,
        /// 画像
        Image,
        /// QRコード
        QRCode,
        /// バーコード
        Barcode,
        DataMatrix
    }

    public  enum Margins
    {
        /// 標準
        Standard,
        /// 小
        Minimum,
        /// 大
        Large,
        /// 数値指定(mm)
        NumberMM,
        /// 数値指定(inch)
        NumberInch
    }

    public  enum LayoutDirection
    {
        /// 横向き
        Horizontal,
        /// 縦向き
        Vertical
    }

    /**
     * Selects how calcDeviceUnit reads ContentWidth and ContentHeight. MM is used when neither map
     * supplies a mode.
     */
    public  enum FrameSizeMode
    {
        /// 単位mm
        MM,
        /// 単位inch
        Inch,
        /// 単位%
        Percent
    }

    /**
     * None is used when the key is absent or cannot be parsed. None also sets drawAreaType to
     * Expand, and drawContent draws nothing for None or Round.
     */
    public  enum BorderType
    {
        /// なし
        None,
        /// 四角
        Square,
        /// 角丸
        Round,
        /// 左右
        LeftRight,
        /// 上下
        TopBottom,
        /// 上
        Top,
        /// 下
        Bottom,
        /// 左
        Left,
        /// 右
        Right
    }

    public  enum LineStyle
    {
        /// 実線
        Solid,
        /// 点線
        Dotted
    }

    /**
     * getBorderWidth multiplies the base line width by √2 for Bold and divides it by √2 for Thin.
     * Standard is used when nothing is given.
     */
    public  enum LineThickness
    {
        /// 太
        Bold,
        /// 標準
        Standard,
        /// 細
        Thin
    }

    /**
     * The constructor maps the four fixed values to 0, 90, 180 and 270 in mContentSize.degree.
     * RotateDegree takes its angle from ContentRotateDegreeValue instead.
     */
    public  enum Content
    {
        /// 0回転
        Rotate0,
        /// 90回転
        Rotate90,
        /// 180回転
        Rotate180,
        /// 270回転
        Rotate270,
        /// 任意角度回転
        RotateDegree
    }

    public enum TypeFace
    {
        /// デフォルト
        DEFAULT,
        /// デフォルト太字
        DEFAULTBOLD,
        /// モノスペース
        MONOSPACE,
        /// サンセリフ
        SANSSERIF,
        /// セリフ
        SERIF
    }

    public  enum FontSize
    {
        /// 大サイズ
        Large,
        /// 中サイズ
        Medium,
        /// 小サイズ
        Small,
        /// ポイント指定
        Point
    }

    public  enum TextAlignment
    {
        /// 左詰め
        Left,
        /// 中央揃え
        Center,
        /// 右詰め
        Right
    }

    public  enum LineBreakMode
    {
        /// 切り捨て
        Clip,
        /// フォントサイズ調整
        Stretch,
        /// 文字間調整
        Reduction,
        /// 自動改行
        Paragraph
    }

    public  enum ImageAlignment
    {
        /// 左詰め
        Left,
        /// 中央揃え
        Center,
        /// 右詰め
        Right
    }

    public  enum BinarizationMode
    {
        /// 閾値
        Threshold,
        /// 誤差拡散
        Dither,
        /// 網点
        Halftone
    }

    public  enum BarcodeType
    {
        /// JAN13
        JAN13,
        /// JAN8
        JAN8,
        /// EAN13
        EAN13,
        /// EAN8
        EAN8,
        /// NW7
        NW7,
        /// ITF
        ITF,
        /// UPCA
        UPCA,
        /// UPCE
        UPCE,
        /// CODE39
        CODE39,
        /// CODE128
        CODE128

    }

    public  enum BarcodeWidth
    {
        /// 小
        Small,
        /// 中
        Standard,
        /// 大
        Large
    }

    public  enum BarcodeRatio
    {
        /// 小
        Small,
        /// 中
        Medium,
        /// 大
        Large
    }

    public  enum QRCorrectQualityType
    {
        /// 低
        Low,
        /// 中
        Middle,
        /// やや高
        Quality,
        /// 高
        High
    }

    public  enum QREncodeType
    {
        /// Shift-JIS
        ShiftJIS,
        /// Windows1252
        Windows1252,
        /// UTF-8
        UTF8
    }

    /**
     * Normal when a border type is set, Expand when it is None. In getBorderArea, Normal keeps the
     * full bold border width and Expand halves it.
     */
    public  enum DrawAreaType
    {
        Normal,
        Expand
    }

    public  enum DataMatrixShape
    {
        /// 正方形
        Square,
        /// 長方形
        Rectangle
    }

    public  enum DataMatrixPrefix
    {
        /// なし
        None,
        /// FNC1
        FNC1,
        /// リーダプログラミング
        ReaderProgramming,
        /// マクロ05
        Macro05,
        /// マクロ06
        Macro06
    }

    /**
     * Width and height in device pixels, plus a rotation in whole degrees. The copy constructor
     * lets getters hand out copies, so callers cannot change the stored sizes.
     */
    protected class SizeF {
        public float width = 0.0f;
        public float height  = 0.0f;
        public int degree = 0;

        public SizeF(){

        }

        public SizeF(SizeF anotherSize){
            width = anotherSize.width;
            height = anotherSize.height;
            degree = anotherSize.degree;
        }
    }

    /**
     * Used as dots per inch in every mm and inch conversion in this class.
     */
    private int mResolution;
    protected int mTapeWidth;
    protected int mTapeKind;
    private FrameSizeMode mFrameSizeMode;
    private BorderType mBorderType;
    private LineStyle mLineStyle;
    protected  LineThickness mLineThickness;
    private boolean mShowFrame = true;
    private Content mContentRotate;
    private String mContentID;
    private float mMaxX;
    /**
     * Null until setBounds runs, so drawContent, getBounds and getContentBounds all require
     * setBounds first.
     */
    private RectF mBounds;
    /**
     * The requested size, already converted to device pixels by calcDeviceUnit, with its rotation
     * angle.
     */
    protected SizeF mContentSize;
    /**
     * The size the subclass computes in setPage. getDeterminedContentSize copies it, so setPage
     * must have run first.
     */
    private SizeF mDeterminedSize;
    private  int mModelNumber;
    private  boolean mIsDatacomFlg;
    /**
     * The page index passed to the data provider; it stays 0 until setPage is called.
     */
    private int mCurrentPage;

    //! 領域種別
    protected DrawAreaType drawAreaType;

    /**
     * The casts are unchecked. contextInfo must hold Integer values for resolution, tape width,
     * tape kind and model number, and a Boolean for the datacom flag, or unboxing throws. The
     * objectInfo entries are optional and fall back to defaults.
     */
    public ObjectData(Map<String, Object> objectInfo, Map<String, Object> contextInfo){
        mResolution = (int)contextInfo.get(Consts.ObjectParameterResolution);
        mTapeWidth = (int)contextInfo.get(Consts.ObjectParameterTapeWidth);
        mTapeKind = (int)contextInfo.get(Consts.ObjectParameterTapeKind);
        mModelNumber = (int) contextInfo.get(Consts.ObjectParameterModelNumber);
        mIsDatacomFlg = (boolean) contextInfo.get(Consts.ObjectParameterDatacomFlg);

        // Frame lines are shown by default; only an explicit Boolean false hides them.
        Boolean shouldShowFrame = (Boolean)objectInfo.get(Consts.ObjectParameterShowFrame);
        if (shouldShowFrame != null) {
            mShowFrame = shouldShowFrame;
        }

        mContentID = (String)objectInfo.get(Consts.ContentID);

        // A size mode given in contextInfo, as an enum value, takes precedence over the object's
        // own string setting.
        FrameSizeMode sizeMode = (FrameSizeMode) contextInfo.get(Consts.ObjectParameterSizeMode);
        if (sizeMode != null) {
            mFrameSizeMode = sizeMode;
        } else {
            String sizeModeStr = (String)objectInfo.get(Consts.FrameSizeMode);
            mFrameSizeMode = Utils.getEnumValue(FrameSizeMode.class, sizeModeStr);
            if (mFrameSizeMode == null) {
                mFrameSizeMode = FrameSizeMode.MM;
            }
        }

        String borderTypeStr = (String)objectInfo.get(Consts.BorderType);
        mBorderType = Utils.getEnumValue(BorderType.class, borderTypeStr);
        if (mBorderType == null) {
            mBorderType = BorderType.None;
        }

        // The area type chosen here feeds getBorderArea and can later be changed by
        // setParentDrawAreaType.
        if ( mBorderType == BorderType.None ){
            drawAreaType = DrawAreaType.Expand;
        }else{
            drawAreaType = DrawAreaType.Normal;
        }
        // Starts false, so an Expand object gets a positive half border until isSingleContent is
        // set to true.
        isSingleContent = false;



        String lineStyleStr = (String)objectInfo.get(Consts.LineStyle);
        mLineStyle = Utils.getEnumValue(LineStyle.class, lineStyleStr);
        if (mLineStyle == null) {
            mLineStyle = LineStyle.Solid;
        }

        String thicknessStr = (String)objectInfo.get(Consts.LineThickness);
        mLineThickness = Utils.getEnumValue(LineThickness.class, thicknessStr);
        if (mLineThickness == null) {
            mLineThickness = LineThickness.Standard;
        }

        // A missing width or height takes the whole base size, or 0 if the base is missing too. A
        // given value is converted, with the base as the percentage denominator: in Percent mode,
        // width 50 with base 400 gives 200 px. Both values must be Float objects for the casts to
        // succeed.
        mContentSize = new SizeF();
        Float contentWidth = (Float)objectInfo.get(Consts.ContentWidth);
        Float baseWidth = (Float) contextInfo.get(Consts.ObjectParameterBaseWidth);
        if (baseWidth == null)
            baseWidth = 0f;

        if (contentWidth == null) {
            mContentSize.width = baseWidth;
        } else{
            mContentSize.width = calcDeviceUnit(contentWidth, baseWidth);
        }

        Float contentHeight = (Float)objectInfo.get(Consts.ContentHeight);
        Float baseHeight = (Float) contextInfo.get(Consts.ObjectParameterBaseHeight);
        if (baseHeight == null)
            baseHeight = 0f;
        if (contentHeight == null) {
            mContentSize.height = baseHeight;
        } else {
            mContentSize.height = calcDeviceUnit(contentHeight, baseHeight);
        }

        String contentRotateStr = (String)objectInfo.get(Consts.ContentRotate);
        Float contentRotateDegree = (Float)objectInfo.get(Consts.ContentRotateDegreeValue);
        // intValue truncates the angle, so 45.9 becomes 45. The angle is used only for
        // RotateDegree.
        int degree = 0;
        if(contentRotateDegree != null) {
            degree =  contentRotateDegree.intValue();
        }

        mContentRotate = Utils.getEnumValue(Content.class, contentRotateStr);
        if (mContentRotate == null) {
            mContentRotate = Content.Rotate0;
        }
        switch (mContentRotate) {
            case Rotate0 :
                mContentSize.degree = 0;
                break;
            case Rotate90 :
                mContentSize.degree = 90;
                break;
            case Rotate180:
                mContentSize.degree = 180;
                break;
            case Rotate270:
                mContentSize.degree = 270;
                break;
            case RotateDegree:
                // Angles outside 0 to 359 are not wrapped: 360 or -90 both fall back to 0.
                if (degree >= 0 && degree < 360){
                    mContentSize.degree = degree;
                } else {
                    mContentSize.degree = 0;
                }
                break;
            default:
                mContentSize.degree = 0;
                break;
        }
    };

    /**
     * Draws only straight frame lines. Hidden frames, borderless objects, Round borders and
     * zero-width or zero-height bounds all return without drawing.
     */
    public void drawContent(Canvas canvas) {
        if (!mShowFrame || mBorderType == BorderType.None || mBorderType == BorderType.Round){
            return;
        }

        RectF bounds = mBounds;
        if (bounds.width() == 0 || bounds.height() == 0){
            return;
        }

        // For the BR die-cut tape kinds this is 0, which Android Paint treats as a hairline
        // stroke.
        float lineWidth = getBorderWidth(mLineThickness,mTapeWidth);

        // Each line is centred on a bounds edge. With STROKE and SQUARE caps, each line also
        // extends half its width past both ends, so the four Square lines meet in filled corners.
        Paint paint = new Paint();
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        Paint whitePaint = new Paint();
        whitePaint.setStrokeWidth(lineWidth);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setStrokeCap(Paint.Cap.SQUARE);
        switch (mBorderType) {
            case Square:
                // 四角
                canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);
                canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint);

                canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paint);
                break;
            case LeftRight:
                canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);
                canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint);
                break;
            case TopBottom:
                canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paint);
                break;
            case Top:
                canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
                break;
            case Bottom:
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paint);
                break;
            case Left:
                canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);
                break;
            case Right:
                canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint);
                break;
        }

    }

    /**
     * Stores a copy, so later changes to the caller's rectangle do not move this object.
     */
    protected void setBounds(RectF rect) {
        mBounds = new RectF(rect);
    }

    protected abstract SizeF determineContentSize();

    /**
     * mCurrentPage is set before determineContentSize runs, so anything it reads through getPage
     * sees the new page.
     */
    public void setPage(int page)
    {
        mCurrentPage = page;
        mDeterminedSize = determineContentSize();
    }

    public final void setDataProvider(LWPrintDataProvider dataProvider) {
        mDataProvider = dataProvider;
    }

    protected final String getContentID() { return mContentID; }

    /**
     * getBounds, getContentSize and getDeterminedContentSize return fresh copies, so subclasses
     * may modify the results without touching stored state.
     */
    protected final RectF getBounds() { return new RectF(mBounds); }
    protected final FrameSizeMode getFrameSizeMode() { return mFrameSizeMode; }
    protected final BorderType getBorderType(){ return mBorderType; }
    protected final LineStyle getLineStyle() { return mLineStyle;}
    protected final LineThickness getLineThickness() { return mLineThickness;}
    protected final Content getContentRotate() { return mContentRotate;}
    protected final int getTapeWidth() { return mTapeWidth; }
    protected final int getTapeKind() { return mTapeKind; }
    protected final int getResolution() { return mResolution; }
    protected final boolean getDatacomFlg() { return mIsDatacomFlg; }
    protected final SizeF getContentSize() { return new SizeF(mContentSize);}
    protected final SizeF getDeterminedContentSize() { return new SizeF(mDeterminedSize);}
    protected  final boolean shouldShowFrame(){ return mShowFrame; }
    protected float getMaxX() {return mMaxX;}
    protected final int getModelNumber() { return mModelNumber; }

    /**
     * Both content getters ask the provider for this object's content ID and current page, and
     * return null when no provider is set.
     */
    protected final String getStringContent() {
        String ret = null;
        if (mDataProvider != null) {
            ret = mDataProvider.getStringContentData(getContentID(), getPage());
        }
        return ret;
    }
    protected final Bitmap getBitmapContent() {
        Bitmap ret = null;
        if (mDataProvider != null) {
            ret = mDataProvider.getBitmapContentData(getContentID(), getPage());
        }
        return ret;
    }

    protected final int getPage() {return mCurrentPage;}

    /**
     * Converts a layout value to device pixels. In MM, 10 mm at 360 dpi gives 10 / 25.4 * 360 ≈
     * 141.7. In Inch, the value times the resolution. In Percent, a share of denominator, so 50 of
     * a 200 px base gives 100. Over 100 percent and zero percent give the whole base, and a zero
     * base gives 0.
     */
    private final float calcDeviceUnit(float val, float denominator) {
        float ret = val;

        if( mFrameSizeMode == FrameSizeMode.MM) {
            ret = (val / (float)25.4) * mResolution;
        } else if( mFrameSizeMode == FrameSizeMode.Inch) {
            ret = val * mResolution;
        } else if( mFrameSizeMode == FrameSizeMode.Percent) {

            if ( val > (float)100.0){
                ret = denominator;
            } else if ( denominator == 0.0){
                ret = (val / (float)25.4) * mResolution;
                ret = (float)0;
            } else if ( val == 0.0){
                ret = denominator;
            } else {
                ret = (denominator/(float)100.0) * val;
            }
        }

        return ret;
    }

    /**
     * Returns 0 for any tape kind whose code lies in the LWPrintTapeKind range BrDieCutSelfLam1 to
     * BrDieCutHST2. Otherwise the base width is the printable width / 27, but at least 2 px.
     * Example: printable 270 px gives a base of 10, so Bold rounds 14.14 to 14, Standard gives 10,
     * and Thin rounds 7.07 to 7.
     */
    protected final float getBorderWidth(ObjectData.LineThickness lineType, int tapeWidth)
    {
        int tapeKind = getTapeKind();
        if ((tapeKind >= LWPrintTapeKind.BrDieCutSelfLam1) && (tapeKind <= LWPrintTapeKind.BrDieCutHST2)) {
            return (float)0.0;
        } else {
            float widthPrintableArea = LWPrintProductInformation.getPrintableSize(tapeWidth, mResolution, mModelNumber);
            float lineWidth = Math.max(widthPrintableArea / 27, 2);

            switch (lineType) {
                case Bold:
                    lineWidth = Math.round( lineWidth * (float)Math.sqrt(2));
                    break;
                case Standard:
                    lineWidth = Math.round(lineWidth);
                    break;
                case Thin:
                    lineWidth = Math.round( lineWidth / (float)Math.sqrt(2));
                    break;
            }

            return lineWidth;
        }
    }

    /**
     * Always starts from the Bold width, so the reserved area is the same whatever thickness is
     * drawn. Example with a bold width of 14: Normal gives 14, Expand gives 7, and Expand with
     * isSingleContent gives -7.
     */
    protected float getBorderArea(int tapeWidth)
    {
        float borderArea = getBorderWidth(ObjectData.LineThickness.Bold,tapeWidth);

        if (drawAreaType == DrawAreaType.Expand) {
            if (isSingleContent) {
                borderArea = -(borderArea / 2);
            } else {
                borderArea = borderArea / 2;
            }
        }

        return borderArea;
    }

    /**
     * Only an Expand object adopts the parent's type, and a Normal object stays Normal. The change
     * therefore only ever goes from Expand to Normal.
     */
    protected void setParentDrawAreaType(DrawAreaType parentDrawAreaType)
    {
        if (parentDrawAreaType == drawAreaType) {
            // 何もしない
        } else {
            if (drawAreaType == DrawAreaType.Normal) {
                // 何もしない
            } else {
                drawAreaType = parentDrawAreaType;
            }
        }
    }

    //! 印字可能な最大長さ
    protected final float getMaxTapeLength()
    {
        // 1000 mm in device pixels; at 360 dpi this is about 14173.
        return (float)1000 / (float)25.4 * getResolution();
    }

    //! 印字可能な最小長さ
    protected final float  getMinTapeLength()
    {
        // 10 mm in device pixels; at 360 dpi this is about 141.7.
        return (float)10 / (float)25.4 * getResolution();
    }

    /**
     * The inset, taken from each side, is clamped to half the rect's width and height, so the rect
     * shrinks at most to its centre. A negative border area, from a single borderless content,
     * makes the rect larger instead.
     */
    protected RectF getContentBounds()
    {
        RectF contentRect = getBounds();
        // Recomputed on every call, so it reflects the current drawAreaType and isSingleContent.
        // Example: bounds 100 x 20 with border 14 gives dx 14 and dy 10, leaving 72 x 0.
        float border = getBorderArea(getTapeWidth());
        float dx = Math.min(border, contentRect.width() / 2);
        float dy = Math.min(border, contentRect.height() / 2);
        contentRect.inset(dx,dy);

        return contentRect;
    }

    //! 単独のコンテンツか？
    protected  boolean isSingleContent;
}
