/*
 * Starts a print or builds preview bitmaps by installing a drawing callback and the inherited
 * listener on the inherited print controller, then asking it to print or render. The two shorter
 * doPrint overloads end in the list version. With no bitmap list, the caller's LWPrintDraw draws
 * the pages. With a list, an LWPrintDotbydotDraw built from it does the drawing, set up from the
 * print parameters and this printer's resolution and model.
 */
package com.epson.lwprint.sdk;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 印刷指示あるいはプレビュー画像の作成指示を行う。<br>
 * 描画にはLWPrintDrawオブジェクトを使用する。
 */
public class LWPrintForApp extends LWPrint {

    /**
     * constructor。
     * 印刷コントローラオブジェクトを生成する。
     */
    public LWPrintForApp(Context context) {
        super(context);
    }

    /**
     * 印刷指示を行う。
     *
     * @param image           印刷するイメージ。
     * @param printParameters プリンタ固有の印刷設定値を含むMapオブジェクト。
     * @see LWPrintParameterKey
     */
    public void doPrint(LWPrintDraw image, Map<String, Object> printParameters) {
        // The cast picks the ArrayList overload; a null list means the given LWPrintDraw does the
        // drawing.
        doPrint(image, printParameters, (ArrayList<Bitmap>) null);
    }

    /**
     * 印刷指示を行う。
     *
     * @param image           印刷するイメージ。
     * @param printParameters プリンタ固有の印刷設定値を含むMapオブジェクト。
     * @param bitmap          印刷するBitmap。
     * @see LWPrintParameterKey
     */
    public void doPrint(LWPrintDraw image, Map<String, Object> printParameters, Bitmap bitmap) {
        ArrayList<Bitmap> array = new ArrayList<Bitmap>();
        // Even a null bitmap is added, so the list path is taken and image is not used.
        array.add(bitmap);
        doPrint(image, printParameters, array);
    }

    public void doPrint(LWPrintDraw image, Map<String, Object> printParameters, ArrayList<Bitmap> dataArray) {
        if (dataArray == null) {
            // 印刷データ展開用のオブジェクトをセットする。
            _printController.setDrawCallback(image);
        } else {
            // 印刷設定値からテープ幅を取得する。
            LWPrintDotbydotDraw drawDotbydotImpl = new LWPrintDotbydotDraw(null, dataArray, 1);
            Object param = null;
            int tapeSize = 0;

            // printParameters must not be null here; a tape width that is missing or not an
            // Integer stays 0.
            if (printParameters.containsKey(LWPrintParameterKey.TapeWidth)) {
                param = printParameters.get(LWPrintParameterKey.TapeWidth);
                if (param instanceof Integer) {
                    tapeSize = (Integer) param;
                }
            }

            drawDotbydotImpl.setTapeWidth(tapeSize);
            // Any width outside Normal_4mm..TAPE_WIDTH_END is replaced by Normal_18mm before the
            // strip height is computed.
            if (drawDotbydotImpl.getTapeWidth() < LWPrintTapeWidth.Normal_4mm || drawDotbydotImpl.getTapeWidth() > LWPrintTapeWidth.TAPE_WIDTH_END) {
                drawDotbydotImpl.setTapeWidth(LWPrintTapeWidth.Normal_18mm);
            }

            drawDotbydotImpl.setResolution(getResolution());
            drawDotbydotImpl.setModelNumber(getModelNumber());

            // 印刷データ展開用のオブジェクトをセットする。
            _printController.setDrawCallback(drawDotbydotImpl);
        }

        // The callback and delegate are set before doPrint so that the controller draws and
        // reports through them.
        _printController.setDelegate(listener);
        _printController.doPrint(printParameters);
    }

    /**
     * プレビューbitmapを取得する。ページ番号には-1を指定する。
     *
     * @param image 描画オブジェクト。
     * @return 生成したプレビューbitmap。
     */
    public Bitmap getPreviewBitmap(LWPrintDraw image) {
        return getPreviewBitmap(image, -1);
    }

    /**
     * プレビューbitmapをpage指定で取得する。
     *
     * @param image 描画オブジェクト。
     * @param pageNo ページ番号。
     * @return 生成したプレビューbitmap。
     */
    public Bitmap getPreviewBitmap(LWPrintDraw image, int pageNo) {
        // 印刷データ展開用のオブジェクトをセットする。
        _printController.setDrawCallback(image);
        // The controller renders the preview through the callback installed just above.
        _printController.setDelegate(listener);

        return _printController.getPreviewImage(pageNo);
    }

    /**
     * プレビューbitmap配列を取得する。
     *
     * @param image 描画オブジェクト。
     * @return 生成したプレビューbitmap配列。
     */
    public List<Bitmap> getPreviewBitmaps(LWPrintDraw image) {
        // 印刷データ展開用のオブジェクトをセットする。
        _printController.setDrawCallback(image);
        _printController.setDelegate(listener);

        return _printController.getPreviewImages();
    }
}
