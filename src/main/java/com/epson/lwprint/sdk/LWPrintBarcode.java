package com.epson.lwprint.sdk;

import android.graphics.Bitmap;

import com.epson.lwprint.sdk.barcode.BarcodeGenerator;
import com.epson.lwprint.sdk.barcode.BarcodeGeneratorCODE128;
import com.epson.lwprint.sdk.barcode.BarcodeGeneratorCODE39;
import com.epson.lwprint.sdk.barcode.BarcodeGeneratorITF;
import com.epson.lwprint.sdk.barcode.BarcodeGeneratorJAN;
import com.epson.lwprint.sdk.barcode.BarcodeGeneratorNW7;
import com.epson.lwprint.sdk.barcode.BarcodeGeneratorUPCA;
import com.epson.lwprint.sdk.barcode.BarcodeGeneratorUPCE;

/**
 * Generates barcodes.
 * 
 */
public class LWPrintBarcode {

	/**
	 * The compliant barcode standard.
	 * 
	 */
	public enum Type {
		/** 
		 * JAN13
		 */
		JAN13,
		/** 
		 * JAN8
		 */
		JAN8,
		/** 
		 * NW7
		 */
		NW7,
		/** 
		 * UPCA
		 */
		UPCA,
		/** 
		 * ITF
		 */
		ITF,
		/** 
		 * UPCE
		 */
		UPCE,
		/** 
		 * CODE39
		 */
		CODE39,
		/** 
		 * CODE128
		 */
		CODE128
	}

	/**
	 * The width of a single bar in the barcode(mm).
	 * 
	 */
	public enum Width {
		/** 0.17mm or the minimum */
		Small,
		/** 0.375mm (default) */
		Standard,
		/** 0.66mm or the maximum */
		Large
	}
	/**
	 * The ratio of barcode height to barcode width.
	 * 
	 */
	public enum Ratio {
		/** Small */
		Small,
		/** Medium (default) */
		Medium,
		/** Large */
		Large
	}

	/**
	 * Generates a barcode in the specified format.
	 * @return Generated barcode image. Will return {@code null} in case barcode creation fails.
	 * @param code
	 *            the string to contain.  This string will be encoded in UTF-8. 
	 * @param type
	 *            the compliant barcode standard.
	 * @param barcodeWidth
	 *            the width of a single bar in the barcode(mm). Ignored when resolution is specified.
	 * @param ratio 
	 * 			  the ratio of barcode height to barcode width.
	 * @param isNeedHriText
	 *            True - HRI text accompanies the barcode. HRI text may not be printed depending on resolution and ratio.  
	 *            False - HRI text does not accompany the barcode.
	 * @param isNeedCD
	 *            True - a check digit is needed.  
	 *            False - a check digit is not needed.  
	 *            Note that this parameter is only relevant in 'ITF,' 'NW7,' 'CODE39,' and 'CODE128' types of barcodes.  A check digit is always required in 'JAN13,' 'JAN8,' 'UPCA,' and 'UPCE,' and therefore this parameter is ignored in these types.
	 * @param width
	 *            The desired width of barcode(px).  Ignored when the barcodeWidth is specified.
	 * @param height
	 *            The desired height of barcode(px).
	 *            Note that when the available height is smaller than the sum of barcode height and HRI text, the HRI text will not be printed.
	 */
	static public Bitmap makeCode(byte[] code, Type type, Width barcodeWidth, Ratio ratio, boolean isNeedHriText, boolean isNeedCD, int width, int height) {
		BarcodeGenerator barcode = null;
		// Every current Type constant has its own case, so the default only matters for constants
		// added later. A null type throws NullPointerException at this switch, because switching
		// on an enum dereferences it.
		switch (type) {
			case JAN13:
				barcode = new BarcodeGeneratorJAN(BarcodeGeneratorJAN.JANType.JAN13);
			    break;
			case JAN8:
				barcode = new BarcodeGeneratorJAN(BarcodeGeneratorJAN.JANType.JAN8);
			    break;
			case CODE39:
				barcode = new BarcodeGeneratorCODE39();
			    break;
			case ITF:
				barcode = new BarcodeGeneratorITF();
			    break;
			case NW7:
				barcode = new BarcodeGeneratorNW7();
			    break;
			case UPCA:
				barcode = new BarcodeGeneratorUPCA();
			    break;
			case UPCE:
				barcode = new BarcodeGeneratorUPCE();
			    break;
			case CODE128:
				barcode = new BarcodeGeneratorCODE128();
			    break;
			default:
			    return null;
		}
		
		// Checking of code, sizes and options is left to the generator. A rejected combination
		// returns null rather than throwing, as the method documentation promises.
		boolean isOK = barcode.setParameters(code, barcodeWidth, ratio, isNeedHriText, isNeedCD, width, height);
		if(!isOK) {
			return null;
		}
		
		// Runs only after the parameters were accepted. Whatever makeImage returns, including
		// null, is passed straight to the caller.
		return barcode.makeImage();
	}
}
