/*
 * Supplies the six-digit barcode type's parameter check, left margin and check digit, and draws
 * its human-readable line: a leading "0" left of the bars, the digits under them and the check
 * digit to the right. fillCheckDigit stores the digit in mCheckDigit without changing the data,
 * and drawHRIText later prints that stored value, so fillCheckDigit has to run first on the same
 * instance.
 */
package com.epson.lwprint.sdk.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBarcode;

public class BarcodeGeneratorUPCE extends BarcodeGenerator {
    /**
     * Check digit from the last fillCheckDigit call; it is 0 until that call is made.
     */
    private byte mCheckDigit;
    // check parameter
    protected boolean checkParameters(
            byte []rawData,
            LWPrintBarcode.Width width,
            LWPrintBarcode.Ratio ratio,
            boolean showHRI,
            boolean shouldAddCheckDigit,
            int height,
            int resolutionDPI ) {
        // Exactly six bytes are required; the width, ratio, HRI, check-digit, height and
        // resolution arguments are not looked at.
        if( rawData.length != 6 ) {
            return false;
        }
        if ( false == checkCompositionOfCode(rawData, "1234567890") ) {
            return false;
        }
        return true;
    }

    protected LWPrintBarcode.Type getType() {
        return LWPrintBarcode.Type.UPCE;
    }

    /**
     * Eight narrow widths, raised to the text size when that is larger, so the "0" drawn at
     * leftMargin - textSize never starts left of x = 0; e.g. narrow 2.0 and text size 20 give
     * max(16, 20) = 20.
     */
    protected float getLeftMargin(final float narrow_width) {
        float leftMargin = (narrow_width * 8.0F);
        return Math.max(leftMargin, getTextSize());
    }

    protected byte [] fillCheckDigit(byte []rawData, final boolean shouldAddCheckDigit) {
        // set check digit
        mCheckDigit = getCheckDigit(rawData, getTypeIndex(getType()));
        // shouldAddCheckDigit is not consulted and rawData comes back unchanged, so the check
        // digit shows up only in the drawn text, never in the encoded data.
        return rawData;
    }


    //////////////////////////////////////////////////////////////////////
    // draw
    //////////////////////////////////////////////////////////////////////
    protected void drawHRIText(final Canvas canvas,
                               final String HriText,
                               final float textSize,
                               final float barcodeWidth,
                               final float narrowWidth) {
        final float leftMargin = getLeftMargin(narrowWidth);
        final float textHeight = getActualTextHeight(textSize);

        // erase HRI text
        RectF bounds = new RectF(leftMargin,
                mHeight - textHeight/2.0F,
                leftMargin + barcodeWidth,
                mHeight);
        // The white fill covers only the lower half of the text height and only the bar width; the
        // "0" and check-digit boxes outside the bars are not cleared.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(bounds, paint);

        // draw HRI text
        String str = "0";
        bounds.left = leftMargin - textSize;
        bounds.top = mHeight - textHeight;
        bounds.right = bounds.left + textSize;
        bounds.bottom = mHeight;

        drawTextAtEqualSpaces(canvas, str, textSize, bounds);

        str = HriText;
        // The digits start three narrow widths into the bars and spread over 42; with leftMargin
        // 20 and narrow width 2 the box runs from 26 to 110. Top and bottom are kept from the "0"
        // box.
        bounds.left = leftMargin + narrowWidth * 3.0F;
        bounds.right = bounds.left + narrowWidth * 42.0F;
        drawTextAtEqualSpaces(canvas, str, textSize, bounds);

        // The check digit is a character byte, so it is drawn as that character.
        str = ""+(char)mCheckDigit;
        bounds.left = leftMargin + barcodeWidth;
        bounds.right = bounds.left + textSize;
        drawTextAtEqualSpaces(canvas, str, textSize, bounds);
    }
}
