/*
 * Prints a list of Bitmaps dot for dot, one per page, on a strip that is wider than the image by a
 * margin on each side. beginPage must run before the getters and drawContent. It reads the page's
 * bitmap, caps its width at 1000 mm, gets the tape's printable height and converts the margin to
 * pixels, storing the strip in _topFrameRect. drawContent then copies the bitmap unscaled into
 * that strip, after the left margin and centred vertically. Job and page events go to the data
 * provider when one is set.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 各ページのBitmapをドット単位でそのまま描画するLWPrintDraw。
 *
 * 印刷紙の幅 = 画像幅(最大1000mm) + 左右の余白
 * 印刷紙の高さ = テープの印刷可能サイズ
 * _topFrameRect			印刷紙の領域
 * _imageRect				ページ内容の画像領域
 * _marginValue				左右の余白
 *
 * @see LWPrintForApp
 */
public class LWPrintDotbydotDraw extends LWPrintDraw {
    /**
     *  Data provider of the pages.
     */
    private LWPrintDataProvider mDataProvider;

    /**
     * Dots per inch used to turn millimetres into pixels; while it is 0, every derived width and
     * margin is 0.
     */
    private int mResolution;

    /**
     * Tape width kind, passed with the resolution and model to getPrintableSize to get the strip
     * height.
     */
    private int mTapeWidth;

    private int mModelNumber;

    /**
     * 印刷バッフア。
     */
    private ArrayList<Bitmap> mBitmapArray;

    /**
     * 余白サイズ(mm)。
     */
    private int _margin;

    /**
     * 余白値(pixel)。可変。
     */
    private float _marginValue;

    /**
     * 印刷紙の情報。INFORMATION OF PRINT PAPER AS PIXEL.
     */
    private RectF _topFrameRect;

    /**
     * コンテンツの情報
     */
    private RectF _imageRect;

    /**
     * メンバ変数を初期化する。
     *
     * @param dataProvider LWPrintDataProviderオブジェクト。
     * @param dataArray 各ページの印刷内容を表すBitmapの配列。
     * @param margin 余白の大きさ(mm)。
     */
    public LWPrintDotbydotDraw(LWPrintDataProvider dataProvider, ArrayList<Bitmap> dataArray, int margin) {
        mDataProvider = dataProvider;

        mBitmapArray = dataArray;

        _margin = margin;
    }

    /**
     * Obtains tape printer resolution.　(unit: dpi)
     */
    public int getResolution() {
        return mResolution;
    }

    /**
     * Sets tape printer resolution.　(unit: dpi)
     */
    public void setResolution(int resolution) {
        mResolution = resolution;
    }

    /**
     * Ordinal number about tape width kind (1-12)
     */
    public int getTapeWidth() {
        return mTapeWidth;
    }

    /**
     * Sets ordinal number about tape width kind (1-12)
     */
    public void setTapeWidth(int tapeWidth) {
        this.mTapeWidth = tapeWidth;
    }

    public int getModelNumber() {
        return mModelNumber;
    }

    public void setModelNumber(int modelNumber) {
        this.mModelNumber = modelNumber;
    }

    @Override
    public void beginJob() {
        if (mDataProvider != null) {
            mDataProvider.startOfPrint();
        }
    }

    @Override
    public void endJob() {
        if (mDataProvider != null) {
            mDataProvider.endOfPrint();
        }
    }

    @Override
    public void beginPage(int pageNo) {
        if (mDataProvider != null) {
            mDataProvider.startPage();
        }

        // 画像サイズを取得する。get image size
        if (mBitmapArray != null) {
            // Pages are 1-origin, so page 1 reads index 0; a page past the list size throws
            // IndexOutOfBoundsException.
            Bitmap bitmap = mBitmapArray.get(pageNo - 1);
            _imageRect = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
        }

        // 余白と印刷紙を生成する。余白は左右のみ。長さは最大1000mm。
        float w = _imageRect.width();
        // 1000 mm in pixels is 1000 / 25.4 inches times dpi, so at 360 dpi any image wider than
        // about 14173 px gives a strip body of 14173.2 px.
        if (w > (1000 / 25.4f) * mResolution) {
            w = (1000 / 25.4f) * mResolution;
        }
        float h = LWPrintProductInformation.getPrintableSize(mTapeWidth, mResolution, mModelNumber);

        _marginValue = 10;
        // Only margins of 1 to 21 mm are kept; 0, negative and larger values fall back to the 10
        // mm set just above.
        if ((1 <= _margin) && (_margin <= 21)) {
            _marginValue = _margin;
        }
        // Millimetres to pixels: the 1 mm margin that LWPrintForApp passes becomes 1 / 25.4 * 360
        // ≈ 14.17 px at 360 dpi.
        _marginValue = (_marginValue / 25.4f) * mResolution;

        // The strip spans the capped image width plus the margin twice, e.g. 1000 + 2 * 14.17 ≈
        // 1028.35 px, by the printable tape height.
        _topFrameRect = new RectF(0, 0, w + _marginValue * 2, h);
    }

    @Override
    public void endPage() {
        if (mDataProvider != null) {
            mDataProvider.endPage();
        }
    }

    @Override
    public int getNumberOfPages() {
        return (mBitmapArray != null ? mBitmapArray.size() : 0);
    }

    /**
     * 印刷データ配列を取得する。
     *
     * @return 印刷データが格納された配列。
     */
    public ArrayList<Bitmap> getPrintDataArray() {
        return mBitmapArray;
    }

    @Override
    public int getContentWidthForPage(int pageNo) {
        // Reports the strip from the latest beginPage, whatever pageNo is; the cast drops the
        // fraction, so 1028.35 px becomes 1028.
        return (int) _topFrameRect.width();
    }

    @Override
    public int getContentHeightForPage(int pageNo) {
        return (int) _topFrameRect.height();
    }

    @Override
    public int getContentMarginForPage(int pageNo) {
        // Truncated the same way, so a 14.17 px margin is reported as 14.
        return (int) _marginValue;
    }

    @Override
    public void drawContent(Canvas canvas, int pageNo) {
        canvas.save();
        if (mBitmapArray != null) {
            Bitmap bitmap = mBitmapArray.get(pageNo - 1);
            if (bitmap != null) {
                Paint paint = new Paint();
                paint.setAntiAlias(false);

                Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF dstRect = new RectF();
                dstRect.left   = _marginValue;
                // Vertical centring: a 100 px tall image on a 128 px strip starts at (128 - 100) /
                // 2 = 14, and a taller image gets a negative top.
                dstRect.top    = ( _topFrameRect.height() - _imageRect.height() ) / 2;
                dstRect.right  = dstRect.left + _imageRect.width();
                dstRect.bottom = dstRect.top + _imageRect.height();
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
        }
        canvas.restore();
    }
}
