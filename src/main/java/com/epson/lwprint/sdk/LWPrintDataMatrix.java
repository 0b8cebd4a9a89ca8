package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;

/**
 * Generates Data Matrix.
 */
public class LWPrintDataMatrix {

	/**
	 * The shape of Data Matrix. The maximum limit of character string is different according to the shape and symbol size.
	 */
	public enum ShapeType {
		/** The default value.*/
		Square,
		/** Rectangular(Almost twice as long as it is wide). */
		Rectangle
	}
	
	/**The kind of prefix to be added to the generated Data Matrix. */
	public enum PrefixType {
		/** Nothing added */
		None,
		/**FNC1 (GS1 DataMatrix)*/
		FNC1,
		/**Reader Programming */
		ReaderProgramming,
		/**Macro 05*/
		Macro05,
		/**Macro 06*/
		Macro06
	}
    static {
        System.loadLibrary("LWPrint");
    }
    /**
	 * Generates Data Matrix of the specified format.
	 * @return Bitmap of Data Matrix.
	 * A null value may be returned depending on the character string.
     * @param code The string used to encode DataMatrix. Should be UTF-8.
     * @param shape {@link ShapeType} The shape of DataMatrix to be generated.
     * @param prefix {@link PrefixType} The prefix string to add to DataMatrix code.
     * @param margin The margins to be created around Data Matrix. Units are dots.
     */
    public static synchronized Bitmap makeCode(byte[] code, final ShapeType shape, final PrefixType prefix, final int margin) {
		// The method is synchronized, so calls into the native encoder never overlap. The position
		// in values() is the code sent to native, so reordering the enum constants changes the
		// encoding. A null shape or prefix becomes -1.
		int shapeVal = Arrays.asList(ShapeType.values()).indexOf(shape);
		int prefixVal = Arrays.asList(PrefixType.values()).indexOf(prefix);
		// new String uses the platform default charset. This only affects the log line.
		LWPrintLogger.d("DataMatrix param: code:"+new String(code));
		LWPrintLogger.d("DataMatrix param: shape:"+shapeVal+" prefix:"+prefixVal);
		// results: [0] status, [1] columns, [2] rows, [3] detail code of other errors
		long[]results=new long[4];
    	byte[] bits = nativeGenerateDataMatrix(code, shapeVal, prefixVal, results);
    	if (bits == null) {
    		LWPrintLogger.d("makeCode: encode error");
    		return null;
    	}
    	// Any nonzero status means failure. Only status 30 carries a further detail code, in
    	// results[3].
    	if (results[0] != 0) {
    		if (results[0]==30) {
    			LWPrintLogger.w("DataMatrix encode other error:"+results[3]);
    		}else{
    			LWPrintLogger.w("DataMatrix encode parameter error:"+results[0]);
    		}
    		return null;
    	}
    	// On success, results[1] holds the columns and results[2] the rows. bits is row-major, one
    	// byte per module, and any nonzero byte is a black module.
    	int width = (int)results[1];
    	int height = (int)results[2];
    	LWPrintLogger.d("DataMatrix: nDestinationCol:"+width+" nDestinationRow:"+height);
    	
    	//create bitmap
		int bwidth = width + (margin*2);
		int bheight = height + (margin*2);
		// A new ARGB_8888 bitmap starts fully transparent, so the margin and white modules stay
		// transparent and are not painted white.
		Bitmap b = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		float left = 0 + margin;
		float top = 0 + margin;
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		int offset = width;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if ((0xff & bits[y*offset + x]) != 0) {
					// black color
					float startX = left + x;
					float startY = top + y;
					c.drawRect(startX, startY, startX + 1, startY + 1, paint);
				}
			}
		}
        return b;
    }
    
    private static native byte[] nativeGenerateDataMatrix(byte[] code, int shape, int prefix, long[]results);
    
}
