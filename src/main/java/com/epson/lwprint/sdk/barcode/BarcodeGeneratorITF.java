/*
 * ITF generator for digits only, 1 to 128 long. fillCheckDigit pads with a leading zero so the
 * encoded length comes out even, then can append a native-computed check digit.
 */
package com.epson.lwprint.sdk.barcode;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.util.Arrays;

public class BarcodeGeneratorITF extends BarcodeGenerator {
	
	// ITFのパラメーターをチェック <String 実データ(チェックディジット無し),String 実データ(with CD)>
	@Override
	protected boolean checkParameters(byte [] HRIText, LWPrintBarcode.Width width, LWPrintBarcode.Ratio ratio,
									   		boolean showHRI, boolean shouldAddCheckDigit, int height, int resolution){
		//1文字以上128文字以内か
		if(HRIText.length > 128 || HRIText.length == 0){
			return false;
		}
        String allowITFCharString = "1234567890";
		if(!checkCompositionOfCode(HRIText, allowITFCharString)){
			return false;
		}
		return true;
	}

	@Override
	protected LWPrintBarcode.Type getType() {
		return LWPrintBarcode.Type.ITF;
	}



    // チェックディジット追加時と未追加時で偶奇が合わない場合、先頭に"0"をつける
    @Override
    protected byte[] fillCheckDigit(byte [] HRIText, boolean shouldAddCheckDigit){
        // とりあえず実データをそのまま使う
        byte [] newHRIText = HRIText;


        // 偶奇チェック
        if ((shouldAddCheckDigit && HRIText.length % 2 == 0) || (!shouldAddCheckDigit && HRIText.length % 2 == 1)){
            // 長さを変更（偶奇が変わるのは1文字追加された時のみ決まっているので+1）
            newHRIText = new byte [HRIText.length + 1];
            // The length with any check digit must be even. Example: "123" without a check digit
            // becomes "0123", and "1234" with one becomes "01234" plus the check digit, 6 digits;
            // "123" with one needs no pad and becomes 4.
            System.arraycopy(HRIText,0,newHRIText,1,HRIText.length);

            //頭に0をつけて偶奇を合わせる
            final byte padding = 0x30; //0
            newHRIText[0] = padding;
        }

        // チェックディジット付加する場合
        if (shouldAddCheckDigit){
            // チェックデジットの分長さを1増やす
            newHRIText = Arrays.copyOf(newHRIText, newHRIText.length+1);

            // チェックディジットのある位置を" "でパディングしてチェックディジット算出
            byte lastDigit = 0x20;
            // A space holds the check position while native code computes the digit over the whole
            // buffer.
            newHRIText[newHRIText.length-1] = lastDigit;
            byte checkDigit = getCheckDigit(newHRIText,getTypeIndex(getType()));
            newHRIText[newHRIText.length-1] = checkDigit;
        }
        return newHRIText;
    }
}
