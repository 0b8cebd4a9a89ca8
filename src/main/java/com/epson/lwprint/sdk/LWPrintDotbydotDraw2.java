/*
 * Prints each Bitmap of a list dot for dot, one per page, with the page content exactly the size
 * of its bitmap. beginPage must run before the getters. It reads the page's bitmap into _imageRect
 * and converts the millimetre margin into pixels, kept between 0 and the image width. The getters
 * report that image size and margin. drawContent copies the bitmap unscaled to the canvas origin
 * and leaves the margin to the caller. Job and page events are forwarded to the data provider when
 * one is present.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class LWPrintDotbydotDraw2 extends LWPrintDraw {
    /**
     * Data provider of the pages.
     */
    private LWPrintDataProvider mDataProvider;

    /**
     * Dots per inch used to convert the margin; it is 0 until setResolution is called, which makes
     * the margin 0.
     */
    private int mResolution;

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
     * コンテンツの情報
     */
    private RectF _imageRect;

    /**
     * Sets member variable.
     *
     * @param dataProvider   LWPrintDataProvider Instance
     * @param dataArray array with each page printing.
     * @param margin   printing margin.(mm)
     */
    public LWPrintDotbydotDraw2(LWPrintDataProvider dataProvider, ArrayList<Bitmap> dataArray, int margin) {
        mDataProvider = dataProvider;

        mBitmapArray = dataArray;

        _margin = margin;
    }

    /**
     * Obtains tape printer resolution. (unit: dpi)
     */
    public int getResolution() {
        return mResolution;
    }

    public void setResolution(int resolution) {
        this.mResolution = resolution;
    }

    public int getTapeWidth() {
        return mTapeWidth;
    }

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

        // 画像サイズを取得する。
        if (mBitmapArray != null) {
            // 1-origin page number, so page 1 reads index 0.
            Bitmap bitmap = mBitmapArray.get(pageNo - 1);
            _imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        // 余白を計算する。0から画像幅までに収める。
        float contentWidth = _imageRect.width();

        // 5 mm at 360 dpi gives 5 / 25.4 * 360 ≈ 70.87 px; a negative millimetre margin comes out
        // negative and is raised to 0 below.
        _marginValue = (_margin / 25.4f) * mResolution;
        if (_marginValue < 0)
            _marginValue = 0;

        // The margin never exceeds the image width: a 50 px wide image with that 70.87 px margin
        // reports 50.
        if (contentWidth < _marginValue)
            _marginValue = contentWidth;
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
        // Content is the bare image from the latest beginPage, whatever pageNo is; the cast drops
        // any fraction.
        return (int) _imageRect.width();
    }

    @Override
    public int getContentHeightForPage(int pageNo) {
        return (int) _imageRect.height();
    }

    @Override
    public int getContentMarginForPage(int pageNo) {
        // A 70.87 px margin is reported as 70.
        return (int) _marginValue;
    }

    @Override
    public void drawContent(Canvas canvas, int pageNo) {
        canvas.save();
        if (mBitmapArray != null) {
            Bitmap bitmap = mBitmapArray.get(pageNo - 1);
            if (bitmap != null) {
                Paint paint = new Paint();
                // Anti-aliasing is off so that pixel edges are not blended.
                paint.setAntiAlias(false);

                Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF dstRect = new RectF();
                // The bitmap is drawn at the origin at its own size with no scaling; the margin is
                // not added here.
                dstRect.left = 0;
                dstRect.top = 0;
                dstRect.right = dstRect.left + bitmap.getWidth();
                dstRect.bottom = dstRect.top + bitmap.getHeight();
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
        }
        canvas.restore();
    }
}
