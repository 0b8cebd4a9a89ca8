/*
 * JAN barcode generator for either JAN13 or JAN8, chosen in the constructor. Input must be 12 or 7
 * digits, and a native-computed check digit is always appended. The margins are fixed module
 * counts. The digits are drawn in separate groups placed in the margin and between the guard bars,
 * instead of one evenly spaced line.
 */
package com.epson.lwprint.sdk.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.util.Arrays;

// JANのバーコード生成クラス

public class BarcodeGeneratorJAN extends BarcodeGenerator{

    /**
     * Selects the data length, margin width and text layout.
     */
    public enum JANType{
        JAN8,   // JAN8バーコード
        JAN13   // JAN13バーコード
    }

	/**
	 * Set only by the constructor and read by every override in this class.
	 */
	LWPrintBarcode.Type mType;
	
	// JANのタイプをコンストラクタで指定
	public BarcodeGeneratorJAN(JANType janType){
		// Any value other than JAN13, including null, selects JAN8.
		if(janType == JANType.JAN13){
			mType = LWPrintBarcode.Type.JAN13;
		}else{
			mType = LWPrintBarcode.Type.JAN8;
		}
	}

	// JANのパラメーターをチェック <String 実データ(チェックディジットあり),String 実データ(with CD)>
	@Override
	protected boolean checkParameters(byte [] HRIText, LWPrintBarcode.Width width, LWPrintBarcode.Ratio ratio,
										boolean showHRI, boolean shouldAddCheckDigit, int height, int resolution){
		// mTypeごとにデータの長さが異なるので分岐
		boolean returnValue = false;
		// Lengths exclude the check digit; shouldAddCheckDigit is ignored here and in
		// fillCheckDigit.
		if(mType == LWPrintBarcode.Type.JAN13){
			returnValue = HRIText.length == 12;
		}else{
			returnValue = HRIText.length == 7;
		}
		if(!returnValue){
			return false;
		}
        String allowJANCharString = "1234567890";
		if(!checkCompositionOfCode(HRIText, allowJANCharString )){
			return false;
		}
		return true;
	}

	@Override
	protected LWPrintBarcode.Type getType() {
		return mType;
	}

    // JAN用のチェックディジット追加メソッド

    @Override
    protected byte[] fillCheckDigit(byte [] HRIText, boolean shouldAddCheckDigit){
        byte [] newHRIText = null;
        byte checkDigit;

        if(mType == LWPrintBarcode.Type.JAN13){
            // Always appends the check digit, with a space in that slot while native code computes
            // it.
            newHRIText = Arrays.copyOf(HRIText, 13);
            // 最後の1文字部分を" "で上書き
            newHRIText[12] = 0x20;
            // チェックディジット算出
            checkDigit = getCheckDigit(newHRIText, getTypeIndex(mType));
            newHRIText[12] = checkDigit;
        }else{
            // 7文字に" "を追加して8文字に
            newHRIText = Arrays.copyOf(HRIText, 8);
            newHRIText[7] = 0x20;
            // チェックディジット算出
            checkDigit = getCheckDigit(newHRIText, getTypeIndex(mType));
            newHRIText[7] = checkDigit;
        }
        return newHRIText;
    }


    // 左右にマージンをつけ、マージン内にHRIの文字列を配置する（JANでは独自の処理が必要）
    @Override
    protected float getLeftMargin(float dotsPerModule){
        // 11 modules for JAN13 and 7 for JAN8, with no resolution-based floor; the right margin
        // follows the same value.
        float margin = 0;
        if(mType == LWPrintBarcode.Type.JAN13){
            margin = dotsPerModule * 11f;
        }else{
            margin = dotsPerModule * 7f;
        }
        return margin;
    }


    @Override
    protected void drawHRIText(Canvas canvas, String HRIText, float textSize, float barcodeWidth, float dotsPerModule) {
        // Only the lower half of the text height is whitened across the bar area, so guard bars
        // between the groups reach lower than the data bars. Each group's own rectangle is then
        // whitened in full by drawTextAtEqualSpaces.
        float xPos = getLeftMargin(dotsPerModule);
        float textHeight = getActualTextHeight(textSize);
        // 古い描画を消す
        RectF clearRect = new RectF(xPos, mHeight - textHeight/2, xPos + barcodeWidth, mHeight);
        Paint clearPaint = new Paint();
        clearPaint.setColor(Color.WHITE);
        canvas.drawRect(clearRect, clearPaint);

        // JANは左右に分ける
        String strLeft = HRIText;
        // The JAN13 leading digit sits in the left margin, one text size wide, just left of the
        // bars.
        float leftRectLeftPos = xPos - textSize;
        float rectTopPos = mHeight - textHeight;
        // JAN13のみ最初の1文字を分けて描画
        if (mType == LWPrintBarcode.Type.JAN13) {
            String strHead = strLeft.substring(0, 1);
            RectF strHeadRect = new RectF(leftRectLeftPos, rectTopPos, leftRectLeftPos + textSize, mHeight);
            drawTextAtEqualSpaces(canvas, strHead, textSize, strHeadRect);
            strLeft = strLeft.substring(1);
        }
        // 文字列の半分を左右それぞれに割り当て
        int codeMaxCountPerHRIGroup = strLeft.length() / 2;
        final float codeUnitDotCount = 7f;
        float rectWidth = codeMaxCountPerHRIGroup * codeUnitDotCount * dotsPerModule;
        float strLeftLeft = xPos + dotsPerModule * 3;
        RectF strLeftRect = new RectF(strLeftLeft, rectTopPos, strLeftLeft + rectWidth, mHeight);
        String strLeftHalf = strLeft.substring(0, codeMaxCountPerHRIGroup);
        drawTextAtEqualSpaces(canvas, strLeftHalf, textSize, strLeftRect);

        // 右側についても同様に描画
        final float hriPaddingDotCount = 5f;
        // The right group starts 5 modules after the left group ends.
        float strRightLeft = strLeftRect.right + dotsPerModule * hriPaddingDotCount;
        RectF strRightRect = new RectF(strRightLeft, rectTopPos, strRightLeft + rectWidth, mHeight);
        String strRightHalf = strLeft.substring(codeMaxCountPerHRIGroup);
        drawTextAtEqualSpaces(canvas, strRightHalf, textSize, strRightRect);
    }
}
