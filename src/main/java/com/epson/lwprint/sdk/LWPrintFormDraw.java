/*
 * Draws form data page by page. For each page, beginPage reads the page's form data stream from
 * the data provider and parses it as a plist whose root must be a Map. It builds an
 * ObjectDataTopFrame from that Map together with the resolution, tape width, tape kind, model
 * number and Datacom flag set beforehand. The size and margin getters and drawContent all go
 * through that top frame, switching it to the requested page first. endPage drops the frame, so
 * outside a beginPage/endPage pair, or after a failed parse, the getters return 0 and drawing does
 * nothing.
 */
package com.epson.lwprint.sdk;

import android.graphics.Canvas;
import android.graphics.Color;

import com.epson.lwprint.sdk.formdata.ObjectDataTopFrame;
import com.epson.lwprint.sdk.formdata.PlistParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * フォームデータを描画するLWPrintDrawです。<br>
 * 印刷処理におけるコールバックメソッドを実装します。
 *
 */
public class LWPrintFormDraw extends LWPrintDraw {
    /**
     *  Data provider of the pages, set when this object is created.
     */
    private LWPrintDataProvider mDataProvider;

    /**
     * 最上位frame。
     */
    private ObjectDataTopFrame mTopFrame;

    /**
     * テーププリンタ解像度(dpi)。
     */
    private int mResolution;

    /**
     * 現在セットされているテープ幅ordinal number(1-12)。
     */
    private int mTapeWidth;

    /**
     * テープの基本カラー。
     */
    private int mTapeKind;

    /**
     * 描画対象ページ。
     * テキストfit処理と描画時に引数で渡すデータを整合させるためにメンバにする。
     */
    private int mCurrentPage = -1;

    /**
     * 印刷対象プリンタの型番。
     */
    private int mModelNumber;

    /**
     * LabelWorks CableLessのテンプレ結合フラグ
     */
    private boolean mIsDatacomFlg;

    /**
     * コンストラクタ。メンバの初期化を行う。
     *
     * @param dataProvider LWPrintDataProviderオブジェクト。
     */
    public LWPrintFormDraw(LWPrintDataProvider dataProvider) {
        // mTopFrame starts null, so every getter returns 0 until beginPage succeeds.
        mDataProvider = dataProvider;
        mTopFrame = null;
    }

    /**
     * テーププリンタ解像度を取得する。(unit:dpi)
     */
    public int getResolution() {
        return mResolution;
    }

    /**
     * テーププリンタ解像度を設定する。(unit:dpi)
     */
    public void setResolution(int nResolution) {
        mResolution = nResolution;
    }

    /**
     * テープ幅のordinal number(1-12)を取得する。
     */
    public int getTapeWidth() {
        return mTapeWidth;
    }

    /**
     * テープ幅のordinal number(1-12)を設定する。
     */
    public void setTapeWidth(int nTapeWidth) {
        mTapeWidth = nTapeWidth;
    }

    /**
     * テープの基本カラーを取得する。
     *
     * @return テープの基本カラー。
     * @see LWPrintParameterKey
     */
    public int getTapeKind() {
        return mTapeKind;
    }

    /**
     * テープの基本カラーを設定する。
     *
     * @param tapeKind テープの基本カラーを表す値。
     * @see LWPrintParameterKey
     */
    public void setTapeKind(int tapeKind) {
        mTapeKind = tapeKind;
    }

    /**
     * 印刷対象プリンタの型番を取得する。
     *
     * @return 印刷対象プリンタの型番。
     * @see LWPrintModelNumber
     */
    public int getModelNumber() {
        return mModelNumber;
    }

    /**
     * 印刷対象プリンタの型番を設定する。
     *
     * @param modelNumber 印刷対象プリンタの型番。
     * @see LWPrintModelNumber
     */
    public void setModelNumber(int modelNumber) {
        mModelNumber = modelNumber;
    }

    /**
     * LabelWorks CableLessのテンプレ結合フラグをセットする。
     *
     * @param value フラグ
     */
    public void setDatacomFlg(boolean value) {
        mIsDatacomFlg = value;
    }

    /**
     * LabelWorks CableLessのテンプレ結合フラグをゲットする。
     *
     * @return フラグ
     */
    public boolean getDatacomFlg() {
        return mIsDatacomFlg;
    }

    @Override
    public void beginJob() {
        if (mDataProvider != null) {
            mDataProvider.startOfPrint();
        }

        // Resets the page marker at the start of each job; beginPage sets it again once a frame is
        // built.
        mCurrentPage = -1;
    }

    @Override
    public void endJob() {
        if (mDataProvider != null) {
            mDataProvider.endOfPrint();
        }
    }

    @Override
    public void beginPage(int pageNo) {
        // Without a provider there is no form data, so no frame is built and the page draws
        // nothing.
        if (mDataProvider == null) {
            return;
        }

        mDataProvider.startPage();

        // フォームデータ(plist)を取得する。
        InputStream is = mDataProvider.getFormDataForPage(pageNo);
        // A parse result that is null or not a Map aborts the page. The messages go to
        // LWPrintLogger.d, which writes nothing, and mTopFrame keeps its previous value, which is
        // null after endPage.
        Object input = PlistParser.parse(is, false);
        if (input == null) {
            LWPrintLogger.d("Print SDK error!",
                    "InputStream of the form data is incorrect.");
            return;
        } else if (!(input instanceof Map)) {
            LWPrintLogger.d("Print SDK error!",
                    "the root object of the form data is not \"Map\".");
            return;
        }

        Map<String, Object> imageInfo = (Map<String, Object>) input;

        // 印刷・プレビュー共通の印刷設定値を設定する。
        Map<String, Object> info = new HashMap<String, Object>();
        // These settings reach the top frame the same way for printing and preview, so the setters
        // must be called before beginPage.
        info.put("ObjectParameterResolution", mResolution);
        info.put("ObjectParameterTapeWidth", mTapeWidth);
        info.put("ObjectParameterTapeKind", mTapeKind);
        info.put("ObjectParameterModelNumber", mModelNumber);
        info.put("ObjectParameterDatacomFlg", mIsDatacomFlg);

        // 最上位frameを生成する。
        mTopFrame = new ObjectDataTopFrame(imageInfo, info, mDataProvider);
        // mCurrentPage is set to the page just built, so drawContent for that page needs no
        // further setPage.
        mCurrentPage = pageNo;
        mTopFrame.setPage(mCurrentPage);
    }

    @Override
    public void endPage() {
        if (mDataProvider != null) {
            mDataProvider.endPage();
        }

        // Dropping the frame after each page makes the getters and drawContent inert until the
        // next beginPage.
        mTopFrame = null;

    }

    @Override
    public int getNumberOfPages() {
        // The provider, not the form data, decides the page count.
        return mDataProvider != null ? mDataProvider.getNumberOfPages() : 0;
    }

    @Override
    public int getContentWidthForPage(int pageNo) {
        int w = 0;

        if (mTopFrame != null) {
            // The frame is moved to pageNo before its bounds are read; mCurrentPage is not updated
            // here.
            mTopFrame.setPage(pageNo);
            w = (int) mTopFrame.getCurrentBounds().width();
        }
        return w;
    }

    @Override
    public int getPreviewHeightForPage(int pageNo) {
        // Previews use the same height as the print content.
        return getContentHeightForPage(pageNo);
    }

    @Override
    public int getContentHeightForPage(int pageNo) {
        int h = 0;

        if (mTopFrame != null) {
            mTopFrame.setPage(pageNo);
            h = (int) mTopFrame.getCurrentBounds().height();
        }

        return h;
    }

    @Override
    public int getContentMarginForPage(int pageNo) {
        int margin = 0;

        if (mTopFrame != null) {
            mTopFrame.setPage(pageNo);
            // The frame's margin value is truncated to whole pixels.
            margin = (int) mTopFrame.getMarginsValue();
        }

        return margin;
    }

    @Override
    public void drawContentForPreview(Canvas canvas, int pageNo) {
        // The preview is filled white first, then drawn exactly as for printing.
        canvas.drawColor(Color.WHITE);
        drawContent(canvas, pageNo);
    }

    @Override
    public void drawContent(Canvas canvas, int pageNo) {
        // top frameがnullの場合はreturn。
        if (mTopFrame == null) {
            return;
        }

        // 描画対象ページが変更になった場合はtop frameに通知。
        if (pageNo != mCurrentPage) {
            mTopFrame.setPage(pageNo);
            mCurrentPage = pageNo;
        }

        mTopFrame.drawContent(canvas);
    }

}
