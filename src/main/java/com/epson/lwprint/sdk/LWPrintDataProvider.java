package com.epson.lwprint.sdk;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Through this interface you can pass data while printing.
 * 
 * To pass data to the library while printing, follow these steps:
 * <ol>
 * <li>Create a class which implements this interface, or create a class which extends one of its subclasses.</li>
 * <li>Set that instance to the LWPrint object, using the {@link LWPrint#setDataProviderDelegate(LWPrintDataProvider)} method.</li>
 * </ol>
 * Do not use the instance of LWPrint object inside the methods defined by this interface.
 * Doing so will lead to unexpected behavior.
 * 
 * 
 */
public interface LWPrintDataProvider {
	
	/**
	 * This method is called when the print operation is started.
	 *
	 */
	void startOfPrint();

	/**
	 * This method is called when the print operation is ended.
	 * 
	 */
	void endOfPrint();

	/**
	 * This method is called right before data for a page is about to be passed to the library.
	 *
	 */
	void startPage();
	
	/**
	 * This method is called right before data for a page has finished being passed to the library.
	 *
	 */
	void endPage();
	
	/**
	 * Must return total number of pages to be printed.
	 * @return total number of pages to be printed.
	 */
	int getNumberOfPages();

	/**
	 * Must return data of the form in XML format.
	 * @return Stream of the form XML data.
	 * @param pageID Page number to be printed.
	 */
	InputStream getFormDataForPage(int pageID);
	
	/**
	 * Must return text in text object on the form.
	 * @return The text assigned on the text object on the form. The text must be in UTF-8 string format.
	 * @param objectName The name of text object on the form.(Transferred by UTF-8.)
	 * @param pageID Page number to be printed.
	 */
	String getStringContentData(String objectName, int pageID);
	
	/**
	 * Must return bitmap displayed in image object on the form.
	 * @return Bitmap to be displayed in image object on form.
	 * @param objectName the name of the image object on the form.(Transferred by UTF-8.)
	 * @param pageID Page number to be printed.
	 */
	Bitmap getBitmapContentData(String objectName, int pageID);
}
