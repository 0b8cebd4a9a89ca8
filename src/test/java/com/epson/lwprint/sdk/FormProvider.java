/*
 * Serves an LWPrintDataProvider from values held in memory, one form string per page. The SDK's
 * page IDs start at 1 and index forms at pageID - 1. String content is looked up by object name
 * with the page number appended, so title on page 2 reads key title2. Bitmaps are looked up by
 * object name alone, and come back as null when no map was given.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A data provider as an app writes one: plist forms by page, and strings and bitmaps by object and page. */
class FormProvider implements LWPrintDataProvider {

    private final String[] forms;
    private final Map<String, String> strings;
    private final Map<String, Bitmap> bitmaps;

    FormProvider(Map<String, String> strings, Map<String, Bitmap> bitmaps, String... forms) {
        this.forms = forms;
        this.strings = strings;
        this.bitmaps = bitmaps;
    }

    /** A plist whose root dict holds the given entries. */
    static String plist(String entries) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>" + entries + "</dict></plist>";
    }

    @Override public void startOfPrint() { }
    @Override public void endOfPrint() { }
    @Override public void startPage() { }
    @Override public void endPage() { }
    @Override public int getNumberOfPages() { return forms.length; }

    @Override
    public InputStream getFormDataForPage(int pageID) {
        // A pageID of 0, or one above the number of forms, throws ArrayIndexOutOfBoundsException.
        return new ByteArrayInputStream(forms[pageID - 1].getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getStringContentData(String objectName, int pageID) {
        return strings.get(objectName + pageID);
    }

    @Override
    public Bitmap getBitmapContentData(String objectName, int pageID) {
        return bitmaps == null ? null : bitmaps.get(objectName);
    }
}
