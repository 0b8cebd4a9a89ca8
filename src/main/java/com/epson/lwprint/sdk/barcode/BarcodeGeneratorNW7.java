/*
 * NW7 generator. Input must be 2 to 128 characters: start and stop letters from ABCD around a body
 * drawn from the NW7 digit and symbol set. When requested, a native-computed check digit is
 * inserted just before the stop letter.
 */
package com.epson.lwprint.sdk.barcode;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.util.Arrays;

// NW7のバーコード生成クラス

public class BarcodeGeneratorNW7 extends BarcodeGenerator {
	
	// NW7のパラメーターをチェック <String 実データ(チェックディジット無し),String 実データ(with CD)>
	@Override
	protected boolean checkParameters(byte [] HRIText, LWPrintBarcode.Width width, LWPrintBarcode.Ratio ratio,
									   		boolean showHRI, boolean shouldAddCheckDigit, int height, int resolution){

        //128文字以内か
        if(HRIText.length > 128){
            return false;
        }
        // NW7はスタート・ストップコードを必ずつける
        if(HRIText.length < 2){
            return false;
        }
        // 最初と最後1文字以外はすべての半角文字（スタート・ストップコードを取り除いた部分だけチェック）
        String allowNW7CharStringLC = "0123456789-.$/+:";
        // Only the body between them is checked here; with exactly two characters the body is
        // empty and passes.
        byte [] checkChars = new byte[HRIText.length - 2];
        System.arraycopy(HRIText, 1, checkChars, 0, checkChars.length);
        if(!checkCompositionOfCode(checkChars, allowNW7CharStringLC)){
            return false;
        }

        // 先頭部分はABCDのいずれか（STARTコード）
        String allowNW7CharsStringStart = "ABCD";
        byte [] checkCharStart = new byte[1];
        checkCharStart[0] = HRIText[0];
        // The start and stop letters are checked separately against ABCD.
        if(!checkCompositionOfCode(checkCharStart, allowNW7CharsStringStart)){
            return false;
        }
        // 末尾部分はABCDのいずれか（ENDコード）
        String allowNW7CharsStringEnd = "ABCD";
        byte [] checkCharEnd = new byte[1];
        checkCharEnd[0] = HRIText[HRIText.length-1];
        if(!checkCompositionOfCode(checkCharEnd, allowNW7CharsStringEnd)){
            return false;
        }
		return true;
	}

	@Override
	protected LWPrintBarcode.Type getType() {
		return LWPrintBarcode.Type.NW7;
	}


    // チェックディジットを含む場合、最後尾のストップコードを1文字後ろに移動し、その直前にチェックディジットを付与
    @Override
    protected byte[] fillCheckDigit(byte [] HRIText, boolean shouldAddCheckDigit){
        byte [] newHRIText = HRIText;
        // 最後尾のストップコードを、チェックデジットの後ろに移動する（1バイト伸ばしてそこに入れる）
        if (shouldAddCheckDigit){
            // Grows the array by one and copies the stop code into the new last slot. Example:
            // "A123B" becomes "A123BB", then the check digit replaces the second-to-last byte,
            // giving A123 + check + B.
            newHRIText = Arrays.copyOf(HRIText, HRIText.length+1);
            newHRIText[newHRIText.length-1] = newHRIText[newHRIText.length-2];

            // チェックディジットはストップコードの直前
            byte lastDigit = 0x20; //" "
            // A space holds the check slot while native code computes the digit over the full
            // buffer.
            newHRIText[newHRIText.length-2] = lastDigit;
            byte checkDigit = getCheckDigit(newHRIText, getTypeIndex(getType()));
            newHRIText[newHRIText.length-2] = checkDigit;
        }
        return newHRIText;
    }

}
