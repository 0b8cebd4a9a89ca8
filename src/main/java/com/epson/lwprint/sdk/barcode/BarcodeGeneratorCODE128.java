/*
 * CODE128 generator. It accepts 1 to 128 bytes drawn from a fixed character set and always appends
 * a check byte computed by native code. It encodes through a CODE128-specific native call with a
 * module width in dots chosen from the width setting and the resolution. The check byte is hidden
 * from the printed text.
 */
package com.epson.lwprint.sdk.barcode;

import android.graphics.Canvas;

import com.epson.lwprint.sdk.LWPrintBarcode;
import com.epson.lwprint.sdk.LWPrintLogger;

import java.util.Arrays;

// CODE128のバーコード生成クラス

public class BarcodeGeneratorCODE128 extends BarcodeGenerator{
	
	// CODE128のパラメーターをチェック <String 実データ(チェックディジット無し),String 実データ(with CD)>
	@Override
	protected boolean checkParameters(byte [] HRIText, LWPrintBarcode.Width width, LWPrintBarcode.Ratio ratio,
								   		boolean showHRI, boolean shouldAddCheckDigit, int height, int resolution){
		//1文字以上128文字以内か
		if(HRIText.length > 128 || HRIText.length == 0){
			return false;
		}
        // Besides printable ASCII, the set ends with six escaped characters; membership is tested
        // on UTF-8-decoded code points.
        String allowCode128CharString = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_abcdefghijklmnopqrstuvwxyz{|}~\uc280\uc281\uc282\uc285\uc287\uc28b";
		if(!checkCompositionOfCode(HRIText, allowCode128CharString)){
			return false;
		}
		return true;
	}
	@Override
	protected LWPrintBarcode.Type getType() {
		return LWPrintBarcode.Type.CODE128;
	}

    // チェックディジットが必ず必要なタイプなので、shouldAddCheckDigitに関わらずチェックディジットを算出しセット
    @Override
    protected byte[] fillCheckDigit(byte [] HRIText, boolean shouldAddCheckDigit){
        // shouldAddCheckDigit is ignored; every CODE128 payload gets a trailing check byte.
        byte checkDigitChar = nativeGetCheckDigitCode128(HRIText);
        HRIText = Arrays.copyOf(HRIText, HRIText.length+1);
        HRIText[HRIText.length-1] = checkDigitChar;
        return HRIText;
    }

    // Code128はそれぞれ異なるデータを持つので上書き
    @Override
    protected byte getCheckDigit(byte[] HRICode, int codeType) {
        return nativeGetCheckDigitCode128(HRICode);
    }
    @Override
    protected byte[] getBarcodeData(byte[] HRICode, int codeType, int ratio, boolean shouldAddCheckDigit){
        // For Small, the module is 1 dot at 180 dpi or below and 2 dots above it; Standard and
        // Large always use 4. codeType and shouldAddCheckDigit are not passed on.
        final int dotsPerDot128 = 4;
        final int borderResolution = 180;
        int widthRange = 1;

        // Smallの時だけ解像度に応じてWidthRangeを1または2にする
        if(mBarcodeWidth == 0){
            if (mResolution <= borderResolution){
                widthRange = 1;
            } else {
                widthRange = 2;
            }
        } else {
            widthRange = dotsPerDot128;
        }
        LWPrintLogger.d("BarcodeGeneratorCODE128.getBarcodeData", "mBarcodeWidth=" + mBarcodeWidth + ", mResolution=" + mResolution + ", dot=" + widthRange);
        return nativeGetBarcodeDataCode128(HRICode, ratio, widthRange);
    }

    @Override
    protected void drawHRIText(Canvas canvas, String HRIText, float textSize, float barcodeWidth, float dotsPerModule) {
        // チェックデジットはHRI文字列に表示しない
        HRIText = HRIText.substring(0, HRIText.length()-1);

        super.drawHRIText(canvas, HRIText, textSize, barcodeWidth, dotsPerModule);
    }

    // Code128固有のメソッド（C側で処理）
    private native byte nativeGetCheckDigitCode128(byte [] HRIText);
    private native byte [] nativeGetBarcodeDataCode128(byte [] HRIText, int ratio, int widthRange);

}
