package com.epson.lwprint.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.epson.lwprint.sdk.android.androidcore.PrintController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Main class of LWPrint SDK
 */
public class LWPrint {

	/**
	 * The tag is the runtime class name, so a subclass logs under its own name.
	 */
	private final String TAG = this.getClass().getSimpleName();

	static {
		// The native library is loaded during class initialization; if it cannot be found, the
		// first use of the class throws UnsatisfiedLinkError.
		System.loadLibrary("LWPrint");
	}

	LWPrintCallback listener = null;

	LWPrintTapeWidthCallback tapeWidthListener = null;

	/**
	 * Data provider
	 */
	private LWPrintDataProvider provider = null;

	Map<String, Integer> mapPrinterStatus = null;

	/**
	 * Print control
	 */
	private boolean _cancelRequest = false;

	/**
	 * Print controller
	 */
	PrintController _printController = new PrintController();

	/**
	 * Printer information
	 */
	Map<String, String> _printerInfo;

	/**
	 * Application context
	 */
	Context context;

	private LWPrint() {

		// The controller receives this instance as its caller before any other method can reach
		// it.
		_printController.setCaller(this);

		Log.i("LW-Print SDK Ver." + LWPrintProductInformation.getVersion(), "Copyright(C) Example Corporation 2013-2022. All rights reserved.");

	}

	public LWPrint(Context context) {

		this();
		this.context = context;
	}

	public final static String getVersion() {
		return LWPrintProductInformation.getVersion();
	}

	public Context getContext() {
		return context;
	}

	public LWPrintCallback getCallback() {
		return listener;
	}

	public void setCallback(LWPrintCallback callback) {
		listener = callback;
	}

	public LWPrintTapeWidthCallback getTapeWidthCallback() {
		return tapeWidthListener;
	}

	public void setTapeWidthCallback(LWPrintTapeWidthCallback callback) {
		tapeWidthListener = callback;
	}

	/**
	 * To obtain the progress of the print.
	 * @return Progress rate
	 */
	public float getProgressOfPrint() {
		return _printController.getProgressOfPrint();
	}

	/**
	 * To obtain the page number being printed.
	 * @return  Page number being printed
	 */
	public int getPageNumberOfPrinting() {

		// This, the status read and the device-information read all lock this object, so none of
		// the three overlaps another on one instance.
		synchronized (this) {
			return _printController.getPageNumberOfPrinting();
		}

	}

	/**
	 * To obtain the printer information set by the user.
	 * @return Printer information that is set by the user.
	 */
	public Map<String, String> getPrinterInformation() {
		return _printerInfo;
	}

	/**
	 * To set the printer information using the object information which is discovered.
	 * @param printerInfo Discovered printer information
	 */
	public void setPrinterInformation(Map<String, String> printerInfo){

		// The controller's copy is read back instead of keeping the argument, so _printerInfo is
		// whatever the controller holds and may be null.
		_printController.setPrinterInformation(printerInfo);
		_printerInfo = _printController.getPrinterInformation();
		if (_printerInfo != null) {
			LWPrintLogger.d(TAG, "setPrinterInformation: " + _printerInfo.toString());
		}

	}

	/**
	 * Print various forms labels using image data.
	 * @param dataProvider data provider delegate
	 * @param printParameter parameters of generating the printing data
	 */
	public void doPrint(LWPrintDataProvider dataProvider, Map<String, Object> printParameter) {

		// Returns silently, with no callback, when the parameters are null or a print is already
		// running; the draw callback and delegates are left as they were.
		if (printParameter == null) {
			return;
		}
		if (_printController.isPrinting()) {
			return;
		}
		
		provider = dataProvider;

		LWPrintFormDraw drawFormImpl = new LWPrintFormDraw(dataProvider);

		Object obj = null;
		int tapeWidth = 0;
		if (printParameter.containsKey("ParameterKeyTapeWidth")) {
			obj = printParameter.get("ParameterKeyTapeWidth");
			if (obj instanceof Integer) {
				tapeWidth = (Integer) obj;
			}
		}
		drawFormImpl.setTapeWidth(tapeWidth);
		// A width that is missing, not an Integer, or outside 1..12 becomes 5, so drawing always
		// gets a width in that range. For example, the String "6" is ignored, leaving 0, which
		// then becomes 5.
		if (drawFormImpl.getTapeWidth() < LWPrintTapeWidth.Normal_4mm || drawFormImpl.getTapeWidth() > LWPrintTapeWidth.TAPE_WIDTH_END) {
			drawFormImpl.setTapeWidth(LWPrintTapeWidth.Normal_18mm);
		}
		drawFormImpl.setResolution(this.getResolution());
		drawFormImpl.setModelNumber(getModelNumber());
		// The context must be non-null here, and only the public constructor sets it. The flag is
		// true when the caller's package name starts with that prefix.
		drawFormImpl.setDatacomFlg(context.getPackageName().startsWith("com.epson.printerlabel"));

		// A missing or non-Integer kind is passed on as 0, and unlike the width it is not
		// range-checked.
		int tapeKind = 0;
		if (printParameter.containsKey("ParameterKeyTapeKind")) {
			obj = printParameter.get("ParameterKeyTapeKind");
			if (obj instanceof Integer) {
				tapeKind = (Integer) obj;
			}
		}
		drawFormImpl.setTapeKind(tapeKind);

		_printController.setDrawCallback(drawFormImpl);

		// Delegates are copied again on every call, so a callback set after the last print takes
		// effect from this call on.
		_printController.setDelegate(listener);
		_printController.setTapeWidthDelegate(tapeWidthListener);
		
		_printController.doPrint(printParameter);

	}

	/**
	 * Print image data.
	 * @param bmap Data to print
	 * @param printParameter parameters of generating the printing data
	 */
	public void doPrint(Bitmap bmap,Map<String, Object> printParameter) {

		ArrayList<Bitmap> arraybmap = new ArrayList<Bitmap>();
		arraybmap.add(bmap);
		// The single bitmap is wrapped in a one-element list with margin 1 and no data provider.
		doPrint (null, printParameter, arraybmap, 1);

	}

	/**
	 * Print image data.
	 * @param bmap Data to print
	 * @param printParameter parameters of generating the printing data
	 * @param margin margin
	 */
	public void doPrint(Bitmap bmap,Map<String, Object> printParameter, int margin) {

		ArrayList<Bitmap> arraybmap = new ArrayList<Bitmap>();
		arraybmap.add(bmap);
		doPrint (null, printParameter, arraybmap, margin);

	}

	/**
	 * Print image data.
	 * @param arraybmap data array to print
	 * @param printParameter parameters of generating the printing data
	 */
	public void doPrint(ArrayList<Bitmap> arraybmap,Map<String, Object> printParameter) {

		doPrint (null, printParameter, arraybmap, 1);

	}

	/**
	 * Print image data.
	 * @param arraybmap data array to print
	 * @param printParameter parameters of generating the printing data
	 * @param margin margin
	 */
	public void doPrint(ArrayList<Bitmap> arraybmap,Map<String, Object> printParameter, int margin) {

		doPrint (null, printParameter, arraybmap, margin);

	}

	/**
	 * Print image data with dotbydot.
	 * @param dataProvider data provider delegate
	 * @param printParameter parameters of generating the printing data
	 * @param bmap data to print
	 */
	public void doPrint(LWPrintDataProvider dataProvider, Map<String, Object> printParameter, Bitmap bmap) {

		ArrayList<Bitmap> arraybmap = new ArrayList<Bitmap>();
		arraybmap.add(bmap);
		doPrint(dataProvider, printParameter, arraybmap, 1);

	}

	/**
	 * Print image data with dotbydot.
	 * @param dataProvider data provider delegate
	 * @param printParameter parameters of generating the printing data
	 * @param arraybmap data array to print
	 * @param margin margin
	 */
	public void doPrint(LWPrintDataProvider dataProvider, Map<String, Object> printParameter, ArrayList<Bitmap> arraybmap,int margin) {

		if (printParameter == null) {
			return;
		}
		if (_printController.isPrinting()) {
			return;
		}
		
		provider = dataProvider;

		// The overloads that take no margin pass 1 here, while the doPrintImage overloads pass 0.
		LWPrintDotbydotDraw drawDotbydotImpl = new LWPrintDotbydotDraw(dataProvider,arraybmap,margin);
		
		Object obj = null;
		int tapeWidth = 0;
		if (printParameter.containsKey("ParameterKeyTapeWidth")) {
			obj = printParameter.get("ParameterKeyTapeWidth");
			if (obj instanceof Integer) {
				tapeWidth = (Integer) obj;
			}
		}
		drawDotbydotImpl.setTapeWidth(tapeWidth);
		if (drawDotbydotImpl.getTapeWidth() < LWPrintTapeWidth.Normal_4mm || drawDotbydotImpl.getTapeWidth() > LWPrintTapeWidth.TAPE_WIDTH_END) {
			drawDotbydotImpl.setTapeWidth(LWPrintTapeWidth.Normal_18mm);
		}
		drawDotbydotImpl.setResolution(this.getResolution());
		drawDotbydotImpl.setModelNumber(getModelNumber());

		_printController.setDrawCallback(drawDotbydotImpl);

		_printController.setDelegate(listener);
		_printController.setTapeWidthDelegate(tapeWidthListener);
		
		_printController.doPrint(printParameter);

	}

	/**
	 * Print image data.
	 * @param bmap data to print
	 * @param printParameter parameters of generating the printing data
	 */
	public void doPrintImage(Bitmap bmap,Map<String, Object> printParameter) {

		ArrayList<Bitmap> arraybmap = new ArrayList<Bitmap>();
		arraybmap.add(bmap);
		// The single bitmap is wrapped in a one-element list with margin 0 and no data provider.
		doPrintImage (null, printParameter, arraybmap, 0);

	}

	/**
	 * Print image data.
	 * @param bmap data to print
	 * @param printParameter parameters of generating the printing data
	 * @param margin margin
	 */
	public void doPrintImage(Bitmap bmap,Map<String, Object> printParameter, int margin) {

		ArrayList<Bitmap> arraybmap = new ArrayList<Bitmap>();
		arraybmap.add(bmap);
		doPrintImage (null, printParameter, arraybmap, margin);

	}

	/**
	 * Print images.
	 * @param arraybmap data array to print
	 * @param printParameter parameters of generating the printing data
	 */
	public void doPrintImage(ArrayList<Bitmap> arraybmap, Map<String, Object> printParameter) {

		doPrintImage(null, printParameter, arraybmap, 0);

	}

	/**
	 * Print images.
	 * @param arraybmap data array to print
	 * @param printParameter parameters of generating the printing data
	 * @param margin margin
	 */
	public void doPrintImage(ArrayList<Bitmap> arraybmap, Map<String, Object> printParameter, int margin) {

		doPrintImage(null, printParameter, arraybmap, margin);

	}

	/**
	 * Print image data.
	 * @param dataProvider data provider delegate
	 * @param printParameter parameters of generating the printing data
	 * @param bmap data to print
	 */
	public void doPrintImage(LWPrintDataProvider dataProvider, Map<String, Object> printParameter, Bitmap bmap) {

		ArrayList<Bitmap> arraybmap = new ArrayList<Bitmap>();
		arraybmap.add(bmap);
		doPrintImage(dataProvider, printParameter, arraybmap, 0);

	}

	/**
	 * Print image data.
	 * @param dataProvider data provider delegate
	 * @param printParameter parameters of generating the printing data
	 * @param arraybmap data array to print
	 * @param margin margin
	 */
	public void doPrintImage(LWPrintDataProvider dataProvider, Map<String, Object> printParameter, ArrayList<Bitmap> arraybmap, int margin) {

		if (printParameter == null) {
			return;
		}
		if (_printController.isPrinting()) {
			return;
		}
		
		provider = dataProvider;

		// The steps match the dotbydot doPrint, but this uses the second drawing class and a
		// default margin of 0.
		LWPrintDotbydotDraw2 drawDotbydot2Impl = new LWPrintDotbydotDraw2(dataProvider,arraybmap,margin);
		
		Object obj = null;
		int tapeWidth = 0;
		if (printParameter.containsKey("ParameterKeyTapeWidth")) {
			obj = printParameter.get("ParameterKeyTapeWidth");
			if (obj instanceof Integer) {
				tapeWidth = (Integer) obj;
			}
		}
		drawDotbydot2Impl.setTapeWidth(tapeWidth);
		if (drawDotbydot2Impl.getTapeWidth() < LWPrintTapeWidth.Normal_4mm || drawDotbydot2Impl.getTapeWidth() > LWPrintTapeWidth.TAPE_WIDTH_END) {
			drawDotbydot2Impl.setTapeWidth(LWPrintTapeWidth.Normal_18mm);
		}
		drawDotbydot2Impl.setResolution(this.getResolution());
		drawDotbydot2Impl.setModelNumber(getModelNumber());

		_printController.setDrawCallback(drawDotbydot2Impl);
		
		_printController.setDelegate(listener);
		_printController.setTapeWidthDelegate(tapeWidthListener);
		
		_printController.doPrint(printParameter);

	}

	/**
	 * Draw image data.
	 * @param dataProvider data provider delegate
	 * @param printParameter parameters of generating the printing data
	 * @return Drawn image data
	 */
	public Bitmap getLabelImage(LWPrintDataProvider dataProvider, Map<String, Object> printParameter) {

		// -1 is passed through unchanged as the page number.
		return getLabelImage (dataProvider, printParameter, -1);

	}

	/**
	 * Draw image data of the specified page.
	 * @param dataProvider data provider delegate
	 * @param printParameter parameters of generating the printing data
	 * @param nPage page number
	 * @return Drawn image data
	 */
	public Bitmap getLabelImage(LWPrintDataProvider dataProvider, Map<String, Object> printParameter, int nPage) {

		if (printParameter == null) {
			return null;
		}
		
		provider = dataProvider;

		LWPrintFormDraw drawFormImpl = new LWPrintFormDraw(dataProvider);
		
		Object obj = null;
		int tapeWidth = 0;
		if (printParameter.containsKey("ParameterKeyTapeWidth")) {
			obj = printParameter.get("ParameterKeyTapeWidth");
			if (obj instanceof Integer) {
				tapeWidth = (Integer) obj;
			}
		}
		drawFormImpl.setTapeWidth(tapeWidth);
		if (drawFormImpl.getTapeWidth() < LWPrintTapeWidth.Normal_4mm || drawFormImpl.getTapeWidth() > LWPrintTapeWidth.TAPE_WIDTH_END) {
			drawFormImpl.setTapeWidth(LWPrintTapeWidth.Normal_18mm);
		}
		drawFormImpl.setResolution(this.getResolution());
		drawFormImpl.setModelNumber(getModelNumber());

		// Building a preview replaces the draw callback and delegates on the shared controller,
		// just as a print does, but it starts no print.
		_printController.setDrawCallback(drawFormImpl);
		
		_printController.setDelegate(listener);
		_printController.setTapeWidthDelegate(tapeWidthListener);
		
		return _printController.getPreviewImage(nPage);

	}
	
	/**
	 * Draw image data of all pages.
	 * @param dataProvider data provider delegate
	 * @param printParameter parameters of generating the printing data
	 * @return Drawn image data (List)
	 */
	public List<Bitmap> getLabelImages(LWPrintDataProvider dataProvider, Map<String, Object> printParameter) {

		if (printParameter == null) {
			return null;
		}
		
		provider = dataProvider;

		LWPrintFormDraw drawFormImpl = new LWPrintFormDraw(dataProvider);
		
		Object obj = null;
		int tapeWidth = 0;
		if (printParameter.containsKey("ParameterKeyTapeWidth")) {
			obj = printParameter.get("ParameterKeyTapeWidth");
			if (obj instanceof Integer) {
				tapeWidth = (Integer) obj;
			}
		}
		drawFormImpl.setTapeWidth(tapeWidth);
		if (drawFormImpl.getTapeWidth() < LWPrintTapeWidth.Normal_4mm || drawFormImpl.getTapeWidth() > LWPrintTapeWidth.TAPE_WIDTH_END) {
			drawFormImpl.setTapeWidth(LWPrintTapeWidth.Normal_18mm);
		}
		drawFormImpl.setResolution(this.getResolution());
		drawFormImpl.setModelNumber(getModelNumber());

		_printController.setDrawCallback(drawFormImpl);
		
		_printController.setDelegate(listener);
		_printController.setTapeWidthDelegate(tapeWidthListener);

		return _printController.getPreviewImages();

	}

	/**
	 * Tape feed (feeding without printing anything)
	 * @param mode Feed mode
	 */
	public void doTapeFeed(int mode) {

		// Delegates are refreshed first so the feed reports to the current callbacks.
		_printController.setDelegate(listener);
		_printController.setTapeWidthDelegate(tapeWidthListener);

		_printController.doTapeFeed(mode);

	}

	/**
	 * The following processing after a resumable error.
	 */
	public void resumeOfPrint() {

		// Delegates are refreshed first so the resumed print reports to the current callbacks.
		_printController.setDelegate(listener);
		_printController.setTapeWidthDelegate(tapeWidthListener);

		_printController.resumeOfPrint();

	}

	/**
	 * Stop and cancel of the print
	 */
	public void cancelPrint() {

		// Delegates are refreshed first so cancellation events reach the current callbacks.
		_printController.setDelegate(listener);
		_printController.setTapeWidthDelegate(tapeWidthListener);

		_printController.cancelPrint();

	}

	/**
	 * To obtain printer status
	 * @return Status
	 */
	public Map<String, Integer> fetchPrinterStatus() {

		synchronized (this) {
			return _printController.fetchPrinterStatus();
		}

	}

	/**
	 * Obtain the detailed information of the device
	 * @return Detailed information of the device
	 */
	public Map<String, String> getDeviceInformation() {

		synchronized (this) {
			return _printController.getDeviceInformation();
		}

	}

	/**
	 * Take out the tape width from the printer status
	 * @param mapStatus Printer status
	 * @return Tape width; -2 if it can not be extracted, 0 if out of range
	 */
	public int getTapeWidthFromStatus(Map<String, Integer> mapStatus) {

		int result = -2;

		if (mapStatus != null) {
			if (mapStatus.containsKey("StatusKeyTapeWidth")) {
				if (mapStatus.get("StatusKeyTapeWidth") != null) {
					result = mapStatus.get("StatusKeyTapeWidth");
				}
			}
		}
		// -2 is kept when no width was found; an extracted width out of range gives 0.
		if (result != -2 && (result < -1 || result > 12)) {
			result = 0;
		}

		LWPrintLogger.d(TAG, "getTapeWidthFromStatus(): " + result);

		return result;
	}

	/**
	 * From the printer status Tape type in the cartridge can take out information
	 * @param mapStatus Printer status
	 * @return Tape kind; 0 if it can not be extracted
	 */
	public int getTapeKindFromStatus(Map<String, Integer> mapStatus) {

		int result = 0;

		// On a big roll the kind comes from BTK through the big-roll table; otherwise TR is
		// returned as is. A missing or null key, or a BTK with no entry in the table, leaves 0.
		if (isBigroll(mapStatus)) {
			if (mapStatus != null) {
				if (mapStatus.containsKey("BTK")) {
					if (TAPE_KIND_STATUS_TO_BIGROLL.containsKey(mapStatus.get("BTK"))) {
						result = TAPE_KIND_STATUS_TO_BIGROLL.get(mapStatus.get("BTK"));
					}
				}
			}
		} else {
			if (mapStatus != null) {
				if (mapStatus.containsKey("TR")) {
					if (mapStatus.get("TR") != null) {
						result = mapStatus.get("TR");
					}
				}
			}
		}

		LWPrintLogger.d(TAG, "getTapeKindFromStatus(): " + result);

		return result;
	}

	/**
	 * To obtain the error code from the printer status
	 * @param mapStatus  Printer status
	 * @return  Error code
	 */
	public int getDeviceErrorFromStatus(Map<String, Integer> mapStatus) {

		LWPrintLogger.d(TAG, "getDeviceErrorFromStatus(): " + _printController.getDeviceErrorFromStatus(mapStatus));

		return _printController.getDeviceErrorFromStatus(mapStatus);
	}

	/**
	 * To obtain the tape type in the product information
	 * @return Tape Type
	 */
	public List<Integer> getKindOfTape() {

		String strModel = "";
		// Model lookups use usbmdl from the printer information and fall back to an empty string
		// when it is missing or null.
		if (_printerInfo != null) {
			if (_printerInfo.containsKey("usbmdl")) {
				if (_printerInfo.get("usbmdl") != null) {
					strModel = _printerInfo.get("usbmdl");
				}
			}
		}
		
		String strResult = null;

		LWPrintProductInformation info = new LWPrintProductInformation();
		Map<String, String> mapInfo = info.getInformation(strModel);
		if (mapInfo != null) {
			strResult = mapInfo.get("Kind of Tape");
		}

		List<Integer> listResult = new ArrayList<Integer>();

		if (strResult != null) {

			// Kind of Tape is a comma-separated list. Entries that do not parse as integers,
			// including ones padded with spaces, are dropped, and the list is empty when no entry
			// exists.
			String[] saResult = strResult.split(",");
			for (int i = 0; i < saResult.length; i++) {
				try {
					listResult.add(Integer.valueOf(saResult[i]));
				} catch (NumberFormatException e) {
				}
			}

		}

		return listResult;
	}


	/**
	 * To obtain printer model name
	 * @return Printer model name
	 */
	public String getModelName() {

		String strModel = null;
		if (_printerInfo != null) {
			strModel = _printerInfo.get("usbmdl");
		}

		return strModel;

	}

	/**
	 * To obtain the printer resolution in the product information
	 * @return Printer resolution
	 */
	public int getResolution() {

		// 360 is returned when the product information or its Resolution entry is missing or not a
		// number.
		int nResult = 360;

		String strModel = "";
		if (_printerInfo != null) {
			if (_printerInfo.containsKey("usbmdl")) {
				if (_printerInfo.get("usbmdl") != null) {
					strModel = _printerInfo.get("usbmdl");
				}
			}
		}

		String strResult = null;

		LWPrintProductInformation info = new LWPrintProductInformation();
		Map<String, String> mapInfo = info.getInformation(strModel);
		if (mapInfo != null) {
			strResult = mapInfo.get("Resolution");
		}

		if (strResult != null) {
			try {
				nResult = Integer.parseInt(strResult);
			} catch (NumberFormatException e) {
			}
		}

		LWPrintLogger.d(TAG, "getResolution(): " + nResult);

		return nResult;
	}

	/**
	 * Determine whether the half-cut is supported
	 * @return Whether the half-cut is supported
	 */
	public boolean isSupportHalfCut() {

		boolean bResult = false;

		String strModel = "";
		if (_printerInfo != null) {
			if (_printerInfo.containsKey("usbmdl")) {
				if (_printerInfo.get("usbmdl") != null) {
					strModel = _printerInfo.get("usbmdl");
				}
			}
		}

		String strHalfcut = null;

		LWPrintProductInformation info = new LWPrintProductInformation();
		Map<String, String> mapInfo = info.getInformation(strModel);
		if (mapInfo != null) {
			strHalfcut = mapInfo.get("Halfcut");
			if (strHalfcut != null) {
				// Only YES, in any letter case, counts as supported; a missing entry gives false.
				if ("YES".equalsIgnoreCase(strHalfcut)) {
					bResult = true;
				}
			}
		}

		LWPrintLogger.d(TAG, "isSupportHalfCut(): " + bResult);

		return bResult;
	}

	/**
	 * Determine whether low-speed print is supported
	 * @return Whether low-speed print is supported
	 */
	public boolean isPrintSpeedSupport() {

		boolean bResult = false;

		String strModel = "";
		if (_printerInfo != null) {
			if (_printerInfo.containsKey("usbmdl")) {
				if (_printerInfo.get("usbmdl") != null) {
					strModel = _printerInfo.get("usbmdl");
				}
			}
		}

		String strLowSpeed = null;

		LWPrintProductInformation info = new LWPrintProductInformation();
		Map<String, String> mapInfo = info.getInformation(strModel);
		if (mapInfo != null) {
			strLowSpeed = mapInfo.get("LowSpeed");
			if (strLowSpeed != null) {
				// Only YES, in any letter case, counts as supported; a missing entry gives false.
				if ("YES".equalsIgnoreCase(strLowSpeed)) {
					bResult = true;
				}
			}
		}

		LWPrintLogger.d(TAG, "isPrintSpeedSupport(): " + bResult);

		return bResult;
	}

	private static final String LWPrintTapeColorRed = "Red";
	private static final String LWPrintTapeColorGreen = "Green";
	private static final String LWPrintTapeColorBlue = "Blue";
	private static final String LWPrintTapeColorAlpha = "Alpha";

	private static final Map<Integer, Integer[]> RIBBON_INK_COLOR_MAP;
	private static final Map<Integer, Integer[]> RIBBON_TAPE_COLOR_MAP;
	private static final Map<Integer, Integer[]> RIBBON_TAPE_4MM_COLOR_MAP;
	private static final Map<Integer, Integer> TAPE_KIND_STATUS_TO_BIGROLL;
	
	/**
	 * To acquire the color of the ink ribbon from the status
	 * @param mapStatus  Printer status
	 * @return Map of the color
	 */
	public Map<String, Integer> getRibbonColorFromStatus(Map<String, Integer> mapStatus) {
		
		Map<String, Integer> mapResult = new HashMap<String, Integer>();

		// The packed big-roll value is used only when BR is 1 and BRR is present; otherwise the
		// color is worked out from T8S.
		if (isBigroll(mapStatus) && mapStatus.containsKey("BRR") ) {

			Integer rr = mapStatus.get("BRR");
			// BRR packs the ribbon color into one int, red in the highest byte and alpha in the
			// lowest, so 0xFF4848FF gives red 255, green 72, blue 72 and alpha 255.
			mapResult.put(LWPrintTapeColorRed, ((rr >> 24) & 0xFF));
			mapResult.put(LWPrintTapeColorGreen, ((rr >> 16) & 0xFF));
			mapResult.put(LWPrintTapeColorBlue, ((rr >> 8) & 0xFF));
			mapResult.put(LWPrintTapeColorAlpha, ((rr) & 0xFF));

		}else{

			// 15 is not in the ink map, so it falls back to black
			int key = 15;
			boolean isMono = false;
			
			// The ink table is consulted by T8S only when T8S is present and its bit 0x10 is
			// clear; otherwise the key keeps its fallback value.
			if(mapStatus.containsKey("T8S") && (mapStatus.get("T8S") & 0x10) == 0){
				
				int tape = getTapeWidthFromStatus(mapStatus);

				// Tape width code 1 always gives opaque black here, without looking at the ink
				// table.
				if (tape == LWPrintTapeWidth.Normal_4mm) {

					mapResult.put(LWPrintTapeColorRed, 0);
					mapResult.put(LWPrintTapeColorGreen, 0);
					mapResult.put(LWPrintTapeColorBlue, 0);
					mapResult.put(LWPrintTapeColorAlpha, 255);		

					isMono = true;

				}else{

					// Only the upper four bits count, so T8S 0x84 gives key 128 and the color
					// 255,72,72,255.
					key = mapStatus.get("T8S") & 0xF0;

				}
				
			}
			
			if(!isMono){
				
				// Any key without an entry gives opaque black.
				if (RIBBON_INK_COLOR_MAP.containsKey(key)) {
					
					Integer[] color = RIBBON_INK_COLOR_MAP.get(key);
					mapResult.put(LWPrintTapeColorRed, color[0]);
					mapResult.put(LWPrintTapeColorGreen, color[1]);
					mapResult.put(LWPrintTapeColorBlue, color[2]);
					mapResult.put(LWPrintTapeColorAlpha, color[3]);
				} else {
					mapResult.put(LWPrintTapeColorRed, 0);
					mapResult.put(LWPrintTapeColorGreen, 0);
					mapResult.put(LWPrintTapeColorBlue, 0);
					mapResult.put(LWPrintTapeColorAlpha, 255);
				}

			}
			
		}
		
		return mapResult;		
		
	}

	/**
	 * To obtain color of the tape from status
	 * @param mapStatus Printer status
	 * @return Map of color
	 */
	public Map<String, Integer> getTapeColorFromStatus(Map<String, Integer> mapStatus) {
		
		Map<String, Integer> mapResult = new HashMap<String, Integer>();

		// BTR is decoded like BRR: red, green, blue and alpha from the highest byte down.
		if (isBigroll(mapStatus) && mapStatus.containsKey("BTR")) {
			
			Integer tr = mapStatus.get("BTR");
			mapResult.put(LWPrintTapeColorRed, ((tr >> 24) & 0xFF));
			mapResult.put(LWPrintTapeColorGreen, ((tr >> 16) & 0xFF));
			mapResult.put(LWPrintTapeColorBlue, ((tr >> 8) & 0xFF));
			mapResult.put(LWPrintTapeColorAlpha, ((tr) & 0xFF));

		}else{
			
			// 255 is not in the tape map, so it falls back to white
			int key = 255;
			Map<Integer, Integer[]> targetMap = RIBBON_TAPE_COLOR_MAP;
			
			// This is the reverse of the ribbon test. The full tape table is used only when T8S is
			// present with bit 0x10 clear. Otherwise only width code 1 has a table, and every
			// other width keeps key 255 and gets white.
			if(!mapStatus.containsKey("T8S") || (mapStatus.get("T8S") & 0x10) > 0){			
				int tape = getTapeWidthFromStatus(mapStatus);

				if (tape == LWPrintTapeWidth.Normal_4mm) {
					
					targetMap = RIBBON_TAPE_4MM_COLOR_MAP;
					
					// Without T8S the 4mm key stays 0, which maps to white.
					key = 0;
					
					if (mapStatus.containsKey("T8S")) {
						
						// The 4mm table looks only at bits 0x20, 0x04 and 0x02, so T8S 0x34 masks
						// to 0x24 (36) and gives 255,72,72,255.
						key = mapStatus.get("T8S") & 0x26;

					}
					
				}
				
			}else{
				
				// Only the low four bits count, so T8S 0x0C gives key 12 and 107,143,255,255. Low
				// nibbles 7 and 15 have no entry and fall to white.
				key = mapStatus.get("T8S") & 0x0F;
				
			}
			
			if (targetMap.containsKey(key)) {
				
				Integer[] color = targetMap.get(key);
								
				mapResult.put(LWPrintTapeColorRed, color[0]);
				mapResult.put(LWPrintTapeColorGreen, color[1]);
				mapResult.put(LWPrintTapeColorBlue, color[2]);
				mapResult.put(LWPrintTapeColorAlpha, color[3]);
			} else {
				
				mapResult.put(LWPrintTapeColorRed, 255);
				mapResult.put(LWPrintTapeColorGreen, 255);
				mapResult.put(LWPrintTapeColorBlue, 255);
				mapResult.put(LWPrintTapeColorAlpha, 255);
				
			}
			
		}
		
		return mapResult;
		
	}

	/**
	 * To acquire the information of the tape switch from the status
	 * @param mapStatus Printer status
	 * @return Map of information from the tape switch
	 */
	public Map<String, Integer> getTapeSwitchFromStatus(Map<String, Integer> mapStatus) {
		
		Map<String, Integer> mapResult = null;

		// The result is null, not an empty map, when TS is absent. Bit 0x20 gives the magnet flag
		// and bit 0x10 the big-roll flag.
		if (mapStatus.containsKey("TS")) {
			
			Integer t8sw = mapStatus.get("TS");
			
			mapResult = new HashMap<String, Integer>();
			mapResult.put("TapeSwitchKeyMagnet", ( (t8sw&0x20) == 0 ) ? 0 : 1);
			mapResult.put("TapeSwitchKeyBigroll", ( (t8sw&0x10) == 0 ) ? 0 : 1);

		}
		
		return mapResult;

	}

	/**
	 * To acquire the option information of the tape from the status
	 * @param mapStatus Printer status
	 * @return Map of tape option information
	 */
	public Map<String, Integer> getTapeOptionFromStatus(Map<String, Integer> mapStatus){

		Map<String, Integer> mapResult = null;
		if (isBigroll(mapStatus)){

			// The result is null unless BO, BPD and BPS are all present; density is BPD passed
			// through unchanged.
			if (mapStatus.containsKey("BO") &&
					mapStatus.containsKey("BPD") &&
					mapStatus.containsKey("BPS")){

				mapResult = new HashMap<String, Integer>();
				Integer bo = mapStatus.get("BO");
				Integer bpd = mapStatus.get("BPD");
				Integer bps = mapStatus.get("BPS");

				mapResult.put("TapeOptionKeyFullCut", ( (bo & 0x0004) == 0 ) ? 0 : 1);
				mapResult.put("TapeOptionKeyHalfCut", ( (bo & 0x0002) == 0 ) ? 0 : 1);
				mapResult.put("TapeOptionKeyDensity", bpd);

				// BPS 0 maps to speed 1 and BPS 1 to speed 2; any other value gives 0.
				int spd = 0;
				if (bps == 0) spd = 1;
				else if (bps == 1) spd = 2;
				mapResult.put("TapeOptionKeyPrintSpeed", spd);

				mapResult.put("TapeOptionKeyMirror", ( (bo & 0x0008) == 0 ) ? 0 : 1);

				mapResult.put("TapeOptionKeyWinder", ( (bo & 0x0001) == 0 ) ? 0 : 1);

			}

		}else{

			// The result is null when T8O is absent.
			if (mapStatus.containsKey("T8O")) {
				mapResult = new HashMap<String, Integer>();
				Integer t8 = mapStatus.get("T8O");

				mapResult.put("TapeOptionKeyFullCut", ( (t8 & 0x20) == 0 ) ? 0 : 1);
				mapResult.put("TapeOptionKeyHalfCut", ( (t8 & 0x10) == 0 ) ? 0 : 1);
				// Density is reported only as 0 or 3, taken from bit 0x08.
				mapResult.put("TapeOptionKeyDensity", ( (t8 & 0x08) == 0 ) ? 0 : 3);
				mapResult.put("TapeOptionKeyMirror", ( (t8 & 0x02) == 0 ) ? 0 : 1);
				mapResult.put("TapeOptionKeyWinder", ( (t8 & 0x01) == 0 ) ? 0 : 1);

				// The winder bit 0x01 decides first. When it is set, the speed is 1 whatever bit
				// 0x40 says; otherwise bit 0x40 gives 2 and a clear bit gives 0.
				if ( ((t8 & 0x01) == 0) && ((t8 & 0x40) == 0) ){
					mapResult.put("TapeOptionKeyPrintSpeed", 0);
				} else if ( ((t8 & 0x01) == 0) && ((t8 & 0x40) == 0x40) ){
					mapResult.put("TapeOptionKeyPrintSpeed", 2);
				} else if ( ((t8 & 0x01) == 0x01) && ((t8 & 0x40) == 0) ){
					mapResult.put("TapeOptionKeyPrintSpeed", 1);
				} else if ( ((t8 & 0x01) == 0x01) && ((t8 & 0x40) == 0x40) ){
					mapResult.put("TapeOptionKeyPrintSpeed", 1);
				}
			}

		}

		return mapResult;
	}

	public boolean isBigroll(Map<String, Integer> mapStatus) {

		// True only when BR is present and equals 1; any other value, or no status at all, counts
		// as not a big roll.
		if (mapStatus != null && mapStatus.containsKey("BR") &&
				(mapStatus.get("BR") == 0x01)){
				return true;
		}else{
			return false;
		}

	}

	public boolean isTapeWinder(Map<String, Integer> mapStatus) {

		// True only when TWS is present and equals 1.
		if (mapStatus.containsKey("TWS") &&
				(mapStatus.get("TWS") == 0x01)){
				return true;
		}else{
			return false;
		}

	}

	public int getBigrollTapeLengthFromStatus(Map<String, Integer> mapStatus) {

		// Returns 0 when BTLM is absent.
		if (mapStatus.containsKey("BTLM")) {
			return mapStatus.get("BTLM");
		}
		return 0;

	}

	public int getBigrollTapeUsageLengthFromStatus(Map<String, Integer> mapStatus) {

		// Returns 0 when BTUL is absent.
		if (mapStatus.containsKey("BTUL")) {
			return mapStatus.get("BTUL");
		}
		return 0;

	}

	public int getPrintableSizeFromTape(int tape) {

		// The cast truncates any fractional printable size toward zero.
		return (int) LWPrintProductInformation.getPrintableSize(tape, getResolution(), getModelNumber());
		
	}

	public void setObjectType(Set<LWPrintObjectType> s) {
		_printController.setObjectType(s);
	}

	// Ink ribbon colors, keyed by the upper bits of T8S
	static {
		// The table is read-only after class initialization. Each entry holds red, green, blue and
		// alpha, each 0 to 255.
		final Map<Integer, Integer[]> inkColorMap = new HashMap<Integer, Integer[]>();
		inkColorMap.put(0, new Integer[]{0,0,0,255});
		inkColorMap.put(128, new Integer[]{255,72,72,255});
		inkColorMap.put(64, new Integer[]{107,143,255,255});
		inkColorMap.put(192, new Integer[]{255,255,255,255});
		inkColorMap.put(32, new Integer[]{218,218,218,255});
		inkColorMap.put(160, new Integer[]{220,220,0,255});
		RIBBON_INK_COLOR_MAP = Collections.unmodifiableMap(inkColorMap);
	}

	// Tape colors, keyed by the lower 4 bits of T8S
	static {
		final Map<Integer, Integer[]> tapeColorMap = new HashMap<Integer, Integer[]>();
		tapeColorMap.put(9, new Integer[]{255,255,255,255});
		tapeColorMap.put(8, new Integer[]{255,255,0,255});
		tapeColorMap.put(4, new Integer[]{255,72,72,255});
		tapeColorMap.put(12, new Integer[]{107,143,255,255});
		tapeColorMap.put(2, new Integer[]{212,240,255,255});
		tapeColorMap.put(10, new Integer[]{0,185,122,255});
		tapeColorMap.put(6, new Integer[]{255,170,0,255});
		tapeColorMap.put(14, new Integer[]{198,107,255,255});
		tapeColorMap.put(1, new Integer[]{218,218,218,255});
		tapeColorMap.put(0, new Integer[]{0,0,0,255});
		tapeColorMap.put(5, new Integer[]{255,107,198,255});
		tapeColorMap.put(13, new Integer[]{182,182,182,255});
		tapeColorMap.put(3, new Integer[]{220,220,0,255});
		tapeColorMap.put(11, new Integer[]{80,50,0,255});
		RIBBON_TAPE_COLOR_MAP = Collections.unmodifiableMap(tapeColorMap);
	}

	// 4mm tape colors, keyed by T8S & 0x26
	static {
		final Map<Integer, Integer[]> tape4mmColorMap = new HashMap<Integer, Integer[]>();
		tape4mmColorMap.put(0, new Integer[]{255,255,255,255});
		tape4mmColorMap.put(32, new Integer[]{255,255,0,255});
		tape4mmColorMap.put(4, new Integer[]{212,240,255,255});
		tape4mmColorMap.put(36, new Integer[]{255,72,72,255});
		tape4mmColorMap.put(2, new Integer[]{107,143,255,255});
		tape4mmColorMap.put(34, new Integer[]{0,185,122,255});
		tape4mmColorMap.put(6, new Integer[]{255,255,255,255});
		tape4mmColorMap.put(38, new Integer[]{255,255,255,255});
		RIBBON_TAPE_4MM_COLOR_MAP = Collections.unmodifiableMap(tape4mmColorMap);
	}

	// Tape kind from the big-roll status (BTK) to the big-roll tape kind
	static {
		// BTK 1 to 4 map to 201 to 204 and BTK 100 to 105 map to 210 to 215; no other BTK value
		// has an entry.
		final Map<Integer, Integer> bigrollTapeKindMap = new HashMap<Integer, Integer>();
		bigrollTapeKindMap.put(1, 201);
		bigrollTapeKindMap.put(2, 202);
		bigrollTapeKindMap.put(3, 203);
		bigrollTapeKindMap.put(4, 204);
		bigrollTapeKindMap.put(100, 210);
		bigrollTapeKindMap.put(101, 211);
		bigrollTapeKindMap.put(102, 212);
		bigrollTapeKindMap.put(103, 213);
		bigrollTapeKindMap.put(104, 214);
		bigrollTapeKindMap.put(105, 215);
		TAPE_KIND_STATUS_TO_BIGROLL = Collections.unmodifiableMap(bigrollTapeKindMap);
	}


	public int getModelNumber() {
		String strModel = "";
		if (_printerInfo != null) {
			if (_printerInfo.containsKey("usbmdl")) {
				if (_printerInfo.get("usbmdl") != null) {
					strModel = _printerInfo.get("usbmdl");
				}
			}
		}

		String strResult = null;

		LWPrintProductInformation info = new LWPrintProductInformation();
		Map<String, String> mapInfo = info.getInformation(strModel);
		if (mapInfo != null) {
			strResult = mapInfo.get("Model Number");
		}

		// 1000 is returned when the product information or its Model Number entry is missing or
		// not a number.
		int nResult = LWPrintModelNumber.ModelNumberLW1000P;
		if (strResult != null) {
			try {
				nResult = Integer.parseInt(strResult);
			} catch (NumberFormatException e) {
			}
		}

		LWPrintLogger.d(TAG, "getModelNumber(): " + nResult);

		return nResult;
	}

}
