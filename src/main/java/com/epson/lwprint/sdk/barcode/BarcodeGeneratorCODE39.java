/*
 * CODE39 generator. It accepts 1 to 128 characters from the CODE39 set and wraps them in start and
 * stop bytes before encoding. When asked, it also inserts a native-computed check digit just
 * before the stop byte.
 */
package com.epson.lwprint.sdk.barcode;

import com.epson.lwprint.sdk.LWPrintBarcode;

// CODE39のバーコード生成クラス

public class BarcodeGeneratorCODE39 extends BarcodeGenerator {
	
	// CODE39のパラメーターをチェック <String 実データ(チェックディジット無し),String 実データ(with CD)>
	@Override
	protected boolean checkParameters(byte [] HRIText, LWPrintBarcode.Width width, LWPrintBarcode.Ratio ratio,
									   		boolean showHRI, boolean shouldAddCheckDigit, int height, int resolution){
		//1文字以上128文字以内か
		if(HRIText.length > 128 || HRIText.length == 0){
			return false;
		}
        String allowCode39CharString = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
		if(!checkCompositionOfCode(HRIText, allowCode39CharString)){
			return false;
		}
		return true;
	}

	@Override
	protected LWPrintBarcode.Type getType() {
		return LWPrintBarcode.Type.CODE39;
	}

    // スタート・ストップコードを付与し、指定があればチェックディジットも付与
    @Override
    protected byte[] fillCheckDigit(byte [] HRIText, boolean shouldAddCheckDigit){
        // Two extra slots for start and stop, plus a third for the check digit. Example: "AB" with
        // a check digit becomes [start, A, B, check, stop], 5 bytes.
        int startCodeLength = 2;
        if (shouldAddCheckDigit){
            startCodeLength = 3;
        }
        int newArrayLength = HRIText.length + startCodeLength;
        byte [] newHRIText = new byte[newArrayLength];
        System.arraycopy(HRIText,0,newHRIText,1,HRIText.length);
        byte arrayStartSpot = 0x2A;
        byte arrayEndSpot = 0x2A;
        newHRIText[0] = arrayStartSpot;
        newHRIText[newArrayLength-1] = arrayEndSpot;
        if (shouldAddCheckDigit){
            // The check slot holds a space while native code computes the digit over the framed
            // buffer.
            newHRIText[newArrayLength-2] = 0x20;
            byte checkDigit = getCheckDigit(newHRIText,getTypeIndex(getType()));
            newHRIText[newArrayLength-2] = checkDigit;
        }
        return newHRIText;
    }
}
