package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Map;

/**
 * Provides functions that convert Bitmap to binarized Bitmap.  
 */
public class LWPrintBitmapBinarizer {
    /**
     * a flag that indicates whether to use default-setting lookup table or not.  (default is true)
     */
    public static Boolean useDefaultTable = true;
    
    /**
     * a flag that indicates whether to use low-speed setting or not.  (default is false)
     */
    public static Boolean isLowSpeed = false;
    
    /**
     * the tape width.  (default is 5/columns)
     */
    public static int tapeWidth = LWPrintTapeWidth.Normal_18mm;
    
    /**
     * the tape kind.  (default is 0/black on white) 
     */
    public static int  tapeKind = LWPrintTapeKind.Normal;
    
    static{ 
    	// Loads the native library when the class is first used, before any native method can run.
    	// If the library is missing, class initialisation fails with UnsatisfiedLinkError.
    	System.loadLibrary("LWPrint"); 
    }
    
    /**
     * Used by setLut until setModelNumber or setModelNumberFromUsbmdl replaces it.
     */
    private static int modelNumber = LWPrintModelNumber.ModelNumberLW600P;
    private static byte[] lookUpTable = null;
    private static byte[] customTable = null;
    
    /**
     * Converts Bitmap to binarized Bitmap using threshold.
     * This thresholding is affected by tape kind and threshold.  
     * @param bitmap Bitmap to be converted.
     * @param width the width of converted bitmap.
     * @param height the height of converted bitmap.
     * @param tapeKind @see LWPrintTapeKind.
     * @param threshold a threshold for monochrome conversion (0 - 255).
     * @return converted Bitmap, or null in case bitmap conversion fails.
     */
     public static Bitmap convertByThreshold(final Bitmap bitmap, int width, int height, int tapeKind, int threshold) {
    	// Redraws the source at the target size on a white background. The native call then
    	// binarizes that copy in place, so the caller's bitmap is left untouched.
    	Bitmap outBitmap = convertBitmapSize(bitmap, width, height);
    	
    	boolean isSuccess = nativeConvertByThreshold(outBitmap, tapeKind, threshold);
    	if (false == isSuccess) {
    		return null;
    	}
	   
		return outBitmap;
    }
     
    /**
     * Converts Bitmap to binarized Bitmap using dithering.
     * This dithering is affected by tape width, tape kind, and lookup table.
     * This dithering does not use threshold.
     * @param bitmap Bitmap to be converted.
     * @param width the width of converted bitmap.
     * @param height the height of converted bitmap.
     * @param tapeKind @see LWPrintTapeKind.
     * @return converted Bitmap, or null in case bitmap conversion fails.
     */
    public static Bitmap convertByDither(final Bitmap bitmap,  int width, int height, int tapeKind) {
    	// Rebuilt on every call, so the current values of useDefaultTable, isLowSpeed, tapeKind
    	// and tapeWidth always apply.
    	setLut();
    	
    	Bitmap outBitmap = convertBitmapSize(bitmap, width, height);
        
        boolean isSuccess = nativeConvertByDither(outBitmap, tapeKind, lookUpTable);
        if (false == isSuccess) {
            return null;
        }
        
    	return outBitmap;
    }
    
    /**
     * Converts Bitmap to binarized Bitmap using dot screening.
     * This dithering is affected by tape width, tape kind, and lookup table.
     * This dithering does not use threshold.
     * @param bitmap Bitmap to be converted.
     * @param width the width of converted bitmap.
     * @param height the height of converted bitmap.
     * @param tapeKind @see LWPrintTapeKind.
     * @return converted Bitmap, or null in case bitmap conversion fails.
     */
    public static Bitmap convertByScreen(final Bitmap bitmap, int width, int height, int tapeKind) {
        setLut();
        Bitmap outBitmap = convertBitmapSize(bitmap, width, height);
        
        boolean isSuccess = nativeConvertByScreen(outBitmap, tapeKind, lookUpTable);
        if (false == isSuccess) {
        	return null;
        }
        
        return outBitmap;
    }

    private native static boolean nativeConvertByThreshold(final Bitmap bitmap, int tapeKind, int threshold);
    private native static boolean nativeConvertByDither(final Bitmap bitmap, int tapeKind, byte[] lookUpTable);
    private native static boolean nativeConvertByScreen(final Bitmap bitmap, int tapeKind, byte[] lookUpTable);
    
    private static Bitmap convertBitmapSize(final Bitmap bitmap, int width, int height) {
    	// A zero size gives null. A negative size reaches createBitmap, which throws
    	// IllegalArgumentException.
    	if ((0 == width) || (0 == height)) {
    		return null;
    	}
    	
    	RectF fromRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    	RectF toRect = new RectF(0, 0, width, height);
    	Matrix fitMatrix = new Matrix();
    	// FILL scales each axis on its own, so the aspect ratio is not kept. For example, 200x100
    	// drawn into 100x100 halves x and leaves y unchanged.
    	fitMatrix.setRectToRect(fromRect, toRect, Matrix.ScaleToFit.FILL);
    	
    	Bitmap convertedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(convertedBitmap);
		// Transparent areas of the source end up white, because the source is drawn over this
		// fill.
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, fitMatrix, new Paint());
		
        return convertedBitmap;	
    }
    
    /**
     * Sets look up table to be used in binarizing bitmaps to be printed.
     * Before calling this function, should set 'useDefaultTable' parameter to false. 
     * 
     * @param lut look up table (uint8_t[256][4]). 
     */
    public static void setLookupTable(byte[] lut) {
    	// The table is ignored while useDefaultTable is true. The array reference is stored as
    	// given, and dither and screen use it while useDefaultTable stays false.
    	if (useDefaultTable == false) {
    		customTable = lut;
    	}
    }
    
    /**
     * Sets model number.
     * @param modelNum model number.
     */
    public static void setModelNumber(int modelNum) {
		modelNumber = modelNum;
    }
    
    /**
     * Sets model number from usbmdl string.
     * @param usbmdl usbmdl string.
     */
    public static void setModelNumberFromUsbmdl(String usbmdl) {
     	LWPrintProductInformation productInfo = new LWPrintProductInformation();
    	Map<String, String> informationMap = productInfo.getInformation(usbmdl);
        // An unknown usbmdl, a missing "Model Number" entry or a non-numeric value leaves
        // modelNumber unchanged, without any error.
        if (null == informationMap || 0 == informationMap.size()) {
        	return;
        }
        
        String modelNumberStr = informationMap.get("Model Number");
        if (null == modelNumberStr) {
        	return;
        }
        
        try {
        	setModelNumber(Integer.parseInt(modelNumberStr));
        }
        catch ( NumberFormatException e ) {
        	return;
        }
    }
    
    private static void setLut(){
    	// The model's own table is used when defaults are on. Otherwise the table given to
    	// setLookupTable is used, or, when none was given, a table is built from the model, the
    	// speed and the static tapeKind and tapeWidth fields, not from the tapeKind argument of
    	// the convert methods.
    	if (useDefaultTable == true) {
        	lookUpTable = LWPrintLookUpTable.getLut(modelNumber, isLowSpeed);
        }
    	else if (customTable != null) {
    		lookUpTable = customTable;
    	}
    	else {
    		lookUpTable = LWPrintLookUpTable.getLutWithParameters(modelNumber, isLowSpeed, tapeKind, tapeWidth);
    	}
    }
}
