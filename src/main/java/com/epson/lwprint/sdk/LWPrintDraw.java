package com.epson.lwprint.sdk;

import android.graphics.Canvas;

/**
 * The callback class of print drawing processing.<br>
 * This class defines callback methods used during print drawing.
 *
 * Subclasses override these methods as follows. <br>
 *
 * - Prepare drawing in beginJob method.<br>
 *
 * - Set your printing settings in beginPage method<br>
 *
 * - Define a drawing process for the canvas in drawContent method.<br>
 *
 * - Return the preview height in getPreviewHeightForPage method.
 *
 * @see LWPrintForApp
 */
public class LWPrintDraw {
    /**
     * 印刷jobの開始を通知する。
     */
    public void beginJob() {
    }


    /**
     * 印刷jobの終了を通知する。
     */
    public void endJob() {
    }


    /**
     * ページ印刷の開始を通知する。
     *
     * @param pageNo 印刷開始するページ(1origin)。
     */
    public void beginPage(int pageNo) {
        // Default does nothing; subclasses read the page (1-origin) and compute sizes here.
        return;
    }

    /**
     * ページ印刷の終了を通知する。
     */
    public void endPage() {
    }


    /**
     * 印刷するページ数を取得する。
     *
     * @return ページ数。
     */
    public int getNumberOfPages() {
        // Default reports no pages; subclasses return their own page count.
        return 0;
    }


    /**
     * ページのコンテンツ幅を取得する。
     *
     * @param pageNo ページ番号(1origin)。
     * @return 幅。
     */
    public int getContentWidthForPage(int pageNo) {
        // Width, height and margin default to 0. The subclasses here compute these values in
        // beginPage.
        return 0;
    }

    /**
     * ページのコンテンツ高さを取得する。
     *
     * @param pageNo ページ番号(1origin)。
     * @return 高さ。
     */
    public int getContentHeightForPage(int pageNo) {
        return 0;
    }


    /**
     * ページのコンテンツのmarginを取得する。
     *
     * @param pageNo ページ番号(1origin)。
     * @return margin。
     */
    public int getContentMarginForPage(int pageNo) {
        return 0;
    }

    /**
     * ページのコンテンツを描画する。
     *
     * @param canvas  canvas。
     * @param pageNo ページ番号(1origin)。
     */
    public void drawContent(Canvas canvas, int pageNo) {
    }

    /**
     * プレビュー出力におけるページのコンテンツを描画する。
     *
     * @param canvas  canvas。
     * @param pageNo ページ番号(1origin)。
     */
    public void drawContentForPreview(Canvas canvas, int pageNo) {
    }


    /**
     * プレビュー出力用ページの高さを取得する。
     *
     * @param pageNo ページ番号(1origin)。
     * @return 高さ。
     */
    public int getPreviewHeightForPage(int pageNo) {
        // Default 0; LWPrintFormDraw returns its content height here.
        return 0;
    }
}
