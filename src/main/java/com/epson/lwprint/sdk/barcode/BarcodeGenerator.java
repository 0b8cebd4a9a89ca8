/*
 * Turns a text payload into an Android bitmap of a one-dimensional barcode; each subclass supplies
 * the validation, the type and the check-digit filling. setParameters must succeed before
 * makeImage. It validates with the subclass's checkParameters and lets fillCheckDigit extend the
 * bytes. It then derives the bar scale and text size from the width and resolution, and stores the
 * native-encoded bar bitmask in mBarcodeData. makeImage walks that bitmask bit by bit, draws each
 * run of set bits as one black rectangle between the margins, and can then draw the human-readable
 * text across the bottom. Bar encoding and check-digit arithmetic are done by the native LWPrint
 * library.
 */
package com.epson.lwprint.sdk.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

// 各種バーコードクラスに共通のメソッドを実装したクラス

public abstract class BarcodeGenerator {
	// バーコードの画像を生成するための情報
	protected int mBarcodeWidth;		// 幅の段階（0, 1, 2 の3種類）
	/**
	 * Also the bitmap height and the bar height; the HRI text is painted over the bottom part of
	 * the bars, not below them.
	 */
	protected int mHeight;				// バーコードの高さ(pixel)
	/**
	 * Bits packed most-significant first, one bit per mWidthRatio pixels; null until setParameters
	 * succeeds, and makeImage then returns null.
	 */
	private byte [] mBarcodeData;		// バーコードのデータ
	/**
	 * Cleared and recomputed only by setParameters; capped at 12 points for the current
	 * resolution.
	 */
	private float mTextSize;            // HRI文字のサイズ(pixel)

    protected int mResolution;          // 解像度

    /**
     * Pixels drawn per bit of mBarcodeData and the scale for module-based margins.
     */
    private float mWidthRatio;          // 幅の倍率
	/**
	 * makeImage reads exactly this many bits and multiplies it by mWidthRatio to get the bar area
	 * width.
	 */
	private int mBarcodeSize;			// バーコードのサイズ(pixel) ← Native側で設定
	
	private boolean mShowHRI;			// HRi文字を表示するか
	/**
	 * Built from the bytes after fillCheckDigit, so it includes any start/stop codes, padding or
	 * check digit that were added.
	 */
	private String mHRIText;			// HRI文字 ASCII 以外に対応できないと・・・

    // 抽象メソッドおよびオーバーライド用メソッドのプロトタイプ
    protected abstract boolean checkParameters(byte[] HRIText, LWPrintBarcode.Width width, LWPrintBarcode.Ratio ratio,
                                               boolean shouldShowHRI, boolean shouldAddCheckDigit, int height, int resolution);
    /**
     * The position of this value in the Type enum is the codeType sent to native code.
     */
    protected abstract LWPrintBarcode.Type getType();
    /**
     * Returns the payload used for both bars and text; may be the same array or a longer copy.
     */
    protected abstract byte[] fillCheckDigit(byte[] HRIText, boolean shouldAddCheckDigit);

    /**
     * Quiet zone is the larger of ten modules and resolution/10 pixels (integer division).
     * Example: resolution 360, Standard gives dotsPerModule 5.4, so max(54, 36) = 54.
     */
    protected float getLeftMargin(float dotsPerModule){
        final float coefficient = 10.0f;
        return Math.max(dotsPerModule * coefficient, mResolution / 10);
    }

    /**
     * Mirrors the left margin, so a subclass that overrides only getLeftMargin changes both sides.
     */
    protected float getRightMargin(float dotsPerModule){
        return getLeftMargin(dotsPerModule);
    }

    /**
     * The text strip is one full text height tall, aligned to the bottom edge, and spans exactly
     * the bar area after the left margin.
     */
    protected void drawHRIText(Canvas canvas, String HRIText, float textSize, float barcodeWidth, float dotsPerModule) {
        float xPos = getLeftMargin(dotsPerModule);

        float textHeight = getActualTextHeight(textSize);
        // HRI文字を描画する領域を算出して指定
        RectF strRect = new RectF(xPos, mHeight - textHeight, xPos + barcodeWidth, mHeight);
        drawTextAtEqualSpaces(canvas, HRIText, textSize, strRect);
    }

    // チェックディジット算出メソッド
    // コードのタイプごとにアルゴリズムは異なるため、C側でタイプ別に処理
    protected byte getCheckDigit(byte[] HRICode, int codeType){
        // Callers pass the buffer with a space in the check-digit slot and write the returned byte
        // into that slot.
        return nativeGetCheckDigit(HRICode, codeType);
    }
    // チェックディジットつきのバーコードデータ算出
    protected byte[] getBarcodeData(byte[] HRICode, int codeType, int ratio, boolean shouldAddCheckDigit){
        return nativeGetBarcodeData(HRICode, codeType, ratio, shouldAddCheckDigit);
    }



    // 共通フィールドをセットするメソッド(HRI文字にチェックデジットを追加した場合は、追加した1文字のみ実体データにチェックデジットをセット)
	public final boolean setParameters(byte [] HRIText, LWPrintBarcode.Width width, LWPrintBarcode.Ratio ratio, 
										boolean showHRI, boolean shouldAddCheckDigit, int height, int resolution){

        // On rejection no field is touched, so the state from an earlier successful call stays
        // usable.
        if(!checkParameters(HRIText, width, ratio, showHRI, shouldAddCheckDigit, height, resolution)){
            return false;
        }


        // Must run before mHRIText and getBarcodeData so the text and the bars both carry the
        // added characters.
        HRIText = fillCheckDigit(HRIText, shouldAddCheckDigit);

        // Decoded with the platform default charset.
        mHRIText = new String(HRIText);

		mHeight = height;
		mShowHRI = showHRI;
        mResolution = resolution;

        // Scale is relative to 400 dpi; for example, Large at 200 dpi gives 0.5 × 2 = 1.0, while
        // Small is fixed at 1.0 whatever the resolution.
        mWidthRatio = mResolution / 400.0f;
        if (width == LWPrintBarcode.Width.Standard){
            // 標準はSmallの1.5倍
            mWidthRatio *= 1.5;

            // 文字の大きさは高さ20%にする
            mTextSize = mHeight * 0.2f;
        }else if (width == LWPrintBarcode.Width.Large){
            // 大は標準の2倍
            mWidthRatio *= 2.0;

            // 文字の大きさは高さ20%にする
            mTextSize = mHeight * 0.2f;
        }else if (width == LWPrintBarcode.Width.Small){
            mWidthRatio = 1.0f;

            // Small時の文字大きさは、HRI文字の幅が広すぎないように高さを短くする
            mTextSize = mHeight * 0.15f;
        }

        // 最大のフォントサイズを設定(点数 = pixelの72分率)
        final double max_point = 12.0;
        // Pixels divided by resolution times 72 gives points. Example at 360 dpi: Standard height
        // 400 gives 80 px = 16 pt, capped to 60 px (1/6 inch = 12 pt).
        if (mTextSize / mResolution * 72.0f > max_point) {
            mTextSize = (1.0f/6.0f) * mResolution;  // 1/6インチ = max_point point として、これ以上大きいと見づらすぎなので変換
        }


        // Stored before getBarcodeData because the CODE128 override reads mBarcodeWidth and
        // mResolution.
        mBarcodeWidth = getWidthIndex(width);
        int codeRatio = getRatioIndex(ratio);

        // バーコードタイプごとに決まっているIndexを取得
        int codeType = getTypeIndex(getType());

        // バーコードタイプにあったバーコードコードデータを取得
        mBarcodeData = getBarcodeData(HRIText ,codeType, codeRatio, shouldAddCheckDigit);

        // mBarcodeData can still be whatever native returned for this call.
        return true;
    }
		
	// バーコード画像の生成メソッド
	public final Bitmap makeImage() {

		// Guards against makeImage being called before a successful setParameters.
		if (mBarcodeData == null) {
			return null;
		}
	    
	    // バーコード画像の大きさを決定
        float barcodeWidth = mBarcodeSize * mWidthRatio;
        // Used only to size the margins; the bars themselves use mWidthRatio per bit.
        final int moduleWidth = 4;
        float dotsPerModule = moduleWidth * mWidthRatio;
        float margin = getLeftMargin(dotsPerModule) + getRightMargin(dotsPerModule);
        float fullWidth = barcodeWidth + margin;
        // Rounds to the nearest pixel.
        int imageWidth = (int)(fullWidth + 0.5);

	    // 白色で画像の大きさを指定
	    Bitmap bitmap = Bitmap.createBitmap( imageWidth, mHeight, Bitmap.Config.ARGB_8888 );
	    Canvas canvas = new Canvas(bitmap);
	    // White background; bars are only drawn in black, so unset bits stay white.
	    canvas.drawColor(Color.WHITE);
	    
	    // 描画に必要なオブジェクト生成
	    Paint pnt = new Paint();
	    pnt.setColor(Color.BLACK);
	    pnt.setStyle(Paint.Style.FILL);
	    pnt.setDither(true);        // ディザリングを有効にする

        // Length of the current run of set bits.
        int black_cnt = 0;

        float base_width = mWidthRatio;
        float base_left = getLeftMargin(dotsPerModule);
	    // The loop goes one bit past the end, and that extra position counts as white, so a run
	    // ending on the last bit is still drawn. Example: bits 0110 0… draws a bar when bit 3 is
	    // reached, with bar_left = 3 − 2 = 1 and width 2 × mWidthRatio.
	    for (int bit_cnt = 0; bit_cnt < mBarcodeSize + 1; bit_cnt ++){
            // バーコードデータbyte
            int data_cnt = bit_cnt / 8;

            //byte内のbit位置
            int bit_pos = bit_cnt % 8;

            // 1bitだけ1のbyteを作成
            int data_bit = 0x80 >> bit_pos;

            // 右端のデータは作業用なので参照しない
            boolean is_black = false;
            // Keeps the extra iteration from reading mBarcodeData.
            if (bit_cnt != mBarcodeSize){

                // その位置に対応するデータbitの1ビット部分が1の場合は黒と判定
                if ((mBarcodeData[data_cnt] & data_bit) != 0){
                    is_black = true;
                }
            }
            if (is_black){
                // 前が黒なら継続扱い
                black_cnt += 1;
            }else{
                // 前が白で黒が途切れた場合
                if (black_cnt != 0){
                    // 現在のバーコードデータ位置から黒だった部分を求める
                    int bar_left = bit_cnt - black_cnt;
                    // Bars are offset by the left margin computed from the same dotsPerModule as
                    // the image width.
                    float barLeftPos = base_left + base_width * bar_left;
                    // 黒バーの長さを求める
                    float barWidth = base_width * black_cnt;

                    // Bars run the full image height; any HRI text is painted over them
                    // afterwards.
                    RectF rect = new RectF(barLeftPos, 0, barLeftPos + barWidth, mHeight);
                    canvas.drawRect(rect, pnt);
                    // Resets the run so the next bar starts counting from zero.
                    black_cnt = 0;
                }
            }
        }

        // 下にHRI文字列を出す
        if (mShowHRI){
            // Drawn after the bars so the text background whitens the bar ends beneath it.
            drawHRIText(canvas, mHRIText, mTextSize, barcodeWidth, dotsPerModule);
        }

        return bitmap;
	}

    // IndexをLWBarcode.BarcodeTypeから取得
    protected final int getTypeIndex(LWPrintBarcode.Type type){
        // The declared order of the enum defines the code, so reordering Type changes what native
        // code receives.
        return Arrays.asList(LWPrintBarcode.Type.values()).indexOf(type);
    }
    // IndexをBarcodeRatioから取得
    protected final int getRatioIndex(LWPrintBarcode.Ratio ratio){
        // The mapping is Medium 0, Small 1, Large 2, not declaration order; it is passed as-is to
        // native code.
        int index = 0;
        switch (ratio){
            case Small:
                index = 1;
                break;
            case Medium:
                index = 0;
                break;
            case Large:
                index = 2;
                break;
        }
        return index;
    }
    // IndexをLWPrintBarcodeWidthから取得
    protected final int getWidthIndex(LWPrintBarcode.Width width){
        // Small 0, Standard 1, Large 2; CODE128 tests for 0 to detect Small.
        int index = 1;
        switch (width){
            case Small:
                index = 0;
                break;
            case Standard:
                index = 1;
                break;
            case Large:
                index = 2;
                break;
        }
        return index;
    }
    // 渡された文字列を同間隔で描画するためのメソッド
    protected final void drawTextAtEqualSpaces(Canvas canvas, String HRIText, float fontSize, RectF strRect) {
        // 描画領域をバックグラウンドカラーで塗りつぶす
        Paint backPaint = new Paint();
        backPaint.setColor(Color.WHITE);
        canvas.drawRect(strRect, backPaint);

        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.CENTER);
        int textCount = HRIText.length();
        float textSpace = strRect.width() / textCount;
        for (int i=0; i<textCount; i++) {
            float x = strRect.left + textSpace * i + textSpace / 2.0f;
            // The baseline is raised by the descent so descenders stay inside the rectangle.
            float y = strRect.bottom - paint.descent();
            String str = HRIText.substring(i, i+1);
            canvas.drawText(str, x, y, paint);
        }
    }
    // TextSizeの取得
    protected final float getTextSize(){
        return mTextSize;
    }
    // TextSizeから実際の文字の描画が行われる高さを算出
    protected final float getActualTextHeight(float textSize){
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // ascent is negative, so this is the full line height from the top of the glyphs to the
        // bottom of the descenders.
        return paint.descent() - paint.ascent();
    }


    /**
     * Decodes the bytes as UTF-8 and requires each code point to appear in charSet. Empty input
     * passes, and a decoding exception counts as a failure.
     */
    protected boolean checkCompositionOfCode(byte[] HRIText, String charSet){
        boolean returnValue = true;
        try {
            String HRIString = new String(HRIText,"UTF-8");
            for (int i=0; i<HRIString.length(); i++) {
                if (charSet.indexOf(HRIString.codePointAt(i)) == -1) {
                    returnValue = false;
                    break;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            returnValue = false;
        }
        return returnValue;
    }

    private native byte [] nativeGetBarcodeData(byte [] HRIText, int codeType, int ratio, boolean shouldAddCheckDigit);
    protected native byte nativeGetCheckDigit(byte[] HRICode, int codeType);
    static {
        // Runs once at class initialisation, before any native method can be called.
        System.loadLibrary("LWPrint");
    }
}
