/*
 * UPC-A generator. It takes exactly 11 digits and always appends a native-computed twelfth check
 * digit. It uses an 11-module margin on each side. The 12 digits are drawn as 1, 5, 5 and 1
 * characters, the first and last outside the bars.
 */
package com.epson.lwprint.sdk.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.util.Arrays;

// UPCAのバーコード生成クラス

public class BarcodeGeneratorUPCA extends BarcodeGenerator{
	
	// UPCAのパラメーターをチェック <String 実データ(チェックディジットあり),String 実データ(with CD)>
	@Override
	protected boolean checkParameters(byte [] HRIText, LWPrintBarcode.Width width, LWPrintBarcode.Ratio ratio,
										boolean showHRI, boolean shouldAddCheckDigit, int height, int resolution){

		// データ長が 11 桁か
		if(HRIText.length != 11){
			// The length excludes the check digit, which is always added; shouldAddCheckDigit is
			// ignored.
			return false;
		}

        final String allowUPCACharString = "1234567890";
		if(!checkCompositionOfCode(HRIText, allowUPCACharString)){
			return false;
		}
		return true;
	}

	@Override
	protected LWPrintBarcode.Type getType() {
		return LWPrintBarcode.Type.UPCA;
	}

    // UPCA用のチェックディジット追加メソッド
    @Override
    protected byte[] fillCheckDigit(byte [] HRIText, boolean shouldAddCheckDigit){
        byte [] newHRIText = null;
        byte checkDigit;

        // 11文字に" "を追加して12文字に
        newHRIText = Arrays.copyOf(HRIText, 12);
        // A space fills the twelfth slot while native code computes the check digit.
        newHRIText[11] = 0x20;
        // チェックディジット算出
        checkDigit = getCheckDigit(newHRIText, getTypeIndex(getType()));
        newHRIText[11] = checkDigit;

        return newHRIText;
    }


    // 左右にマージンをつけ、マージン内にHRIの文字列を配置する（UPCAでは独自の処理が必要）
    @Override
    protected float getLeftMargin(float dotsPerModule){
        // Fixed at 11 modules with no resolution-based floor; the right margin follows because
        // getRightMargin delegates here.
        final float longSaveZoneDot = 11f;
        return dotsPerModule * longSaveZoneDot;
    }

    @Override
    protected void drawHRIText(Canvas canvas, String HRIText, float textSize, float barcodeWidth, float dotsPerModule) {
        // Only the lower half of the text height is whitened across the bar area, so guard bars
        // between groups stay taller. Each group rectangle is whitened fully when its text is
        // drawn.
        float xPos = getLeftMargin(dotsPerModule);
        float textHeight = getActualTextHeight(textSize);
        // 古い描画を消す
        RectF clearRect = new RectF(xPos, mHeight - textHeight/2, xPos + barcodeWidth, mHeight);
        Paint clearPaint = new Paint();
        clearPaint.setColor(Color.WHITE);
        canvas.drawRect(clearRect, clearPaint);

        // UPCAのHRI文字（チェックディジット込み12桁）を4分割して配置
        // 左 1文字
        final int leftHeadPos = 0;
        final int leftLastPos = 1;
        String strHead = HRIText.substring(leftHeadPos, leftLastPos);
        // The first digit sits in the left margin, one text size wide, touching the start of the
        // bars.
        float leftRectLeftPos = xPos - textSize;
        float rectTopPos = mHeight - textHeight;
        RectF strHeadRect = new RectF(leftRectLeftPos, rectTopPos, leftRectLeftPos + textSize, mHeight);
        drawTextAtEqualSpaces(canvas, strHead, textSize, strHeadRect);

        // 中央 5文字
        final int middleHeadPos = 1;
        final int middleLastPos = 6;
        final int halfDotCount = 35;    // 5文字分で35モジュールを占める
        String strMiddle = HRIText.substring(middleHeadPos, middleLastPos);
        // The middle five digits span 35 modules starting 10 modules into the bars. Example: 4
        // dots per module with xPos 44 gives 84 to 224.
        float middleRectLeftPos = xPos + dotsPerModule * 10;
        RectF strMiddleLeftRect = new RectF(middleRectLeftPos, rectTopPos, middleRectLeftPos + halfDotCount * dotsPerModule, mHeight);
        drawTextAtEqualSpaces(canvas, strMiddle, textSize, strMiddleLeftRect);

        // 右 5文字
        final int rightHeadPos = 6;
        final int rightLastPos = 11;
        final int spaceWidth = 5;
        String strRight = HRIText.substring(rightHeadPos, rightLastPos);
        // The right five digits start 5 modules after the middle group. In the same example they
        // run from 244 to 384.
        float strRightLeftPos = strMiddleLeftRect.right + dotsPerModule * spaceWidth;
        RectF strRightLeftRect = new RectF(strRightLeftPos, rectTopPos, strRightLeftPos + halfDotCount * dotsPerModule, mHeight);
        drawTextAtEqualSpaces(canvas, strRight, textSize, strRightLeftRect);

        // 右端 1文字（チェックディジット）
        final int extraHeadPos = 11;
        String extraStrTail = HRIText.substring(extraHeadPos);
        // The check digit is placed in the right margin, just past the bar area.
        float extraRectLeftPos = xPos + barcodeWidth;
        float extraRectTopPos = mHeight - textHeight;
        RectF extraStrTailRect = new RectF(extraRectLeftPos, extraRectTopPos, extraRectLeftPos + textSize, mHeight);
        drawTextAtEqualSpaces(canvas, extraStrTail, textSize, extraStrTailRect);
    }
}
