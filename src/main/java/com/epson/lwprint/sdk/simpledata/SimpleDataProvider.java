/*
 * Supplies a single-page print job through the LWPrintDataProvider callbacks: a form template is
 * read from an app asset, placeholder keys in it are rewritten, and a text value is served for the
 * content placeholder. The constructor seeds the margin replacement, and the setters change
 * margins and content before printing. getFormDataForPage rebuilds the form stream on every call,
 * and closeStreams releases the last one once printing is over.
 */
package com.epson.lwprint.sdk.simpledata;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.epson.lwprint.sdk.LWPrintDataProvider;
import com.epson.lwprint.sdk.LWPrintLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SimpleDataProvider implements LWPrintDataProvider {
    private final String TAG = getClass().getSimpleName();

    static final String CONTENT_KEY = "__Content__";
    static final String MARGINS_KEY = "__Margins__";

    protected String formData = "LWFormDataString.plist";
    protected AssetManager assetManager;
    protected InputStream formDataInputStream;

    protected String contentData = "Content"; // Sample Content String
    /**
     * Keys are applied with replaceAll, so each key is read as a regular expression and each value
     * as a replacement string, where '$' and '\' have special meaning.
     */
    protected Map<String, String> replaceMap; // __xxx__ -> xxxxx (only Margins)

    public SimpleDataProvider(Context context) {
        assetManager = context.getApplicationContext().getAssets();
        replaceMap = new HashMap<String, String>();
        // Default is Standard
        setReplaceData(MARGINS_KEY, "LWMarginsStandard");
    }

    public String getContentData() {
        return contentData;
    }

    public void setContentData(String contentData) {
        this.contentData = contentData;
    }

    public String getMargins() {
        if (replaceMap==null) {
            return null;
        }

        return replaceMap.get(MARGINS_KEY);
    }

    /**
     * A null argument is ignored, so the previous margin value stays in place.
     */
    public void setMargins(String marginData) {
        if (marginData==null) {
            return;
        }

        replaceMap.put(MARGINS_KEY, marginData);
    }

    protected void setReplaceData(String src, String tgt) {
        if (replaceMap==null) {
            replaceMap = new HashMap<String, String>();
        }

        replaceMap.put(src, tgt);
    }

    public void closeStreams() {
        if (formDataInputStream != null) {
            try {
                formDataInputStream.close();
            } catch (IOException e) {
                LWPrintLogger.e(TAG, e.toString(), e);
            }
            formDataInputStream = null;
        }

    }

    @Override
    public void startOfPrint() {
        LWPrintLogger.d(TAG, "startOfPrint");
    }

    @Override
    public void endOfPrint() {
        LWPrintLogger.d(TAG, "endOfPrint");
    }

    @Override
    public void startPage() {
        LWPrintLogger.d(TAG, "startPage");
    }

    @Override
    public void endPage() {
        LWPrintLogger.d(TAG, "endPage");
    }

    @Override
    public int getNumberOfPages() {
        LWPrintLogger.d(TAG, "getNumberOfPages");
        // The job is always one page, so the pageIndex passed to the other callbacks is only
        // logged.
        return 1;
    }

    @Override
    public InputStream getFormDataForPage(int pageIndex) {
        LWPrintLogger.d(TAG, "getFormDataForPage: pageIndex=" + pageIndex);

        // The stream from the previous call is closed first, so repeated calls leave only one open
        // stream.
        if (formDataInputStream != null) {
            try {
                formDataInputStream.close();
            } catch (IOException e) {
                LWPrintLogger.e(TAG, e.toString(), e);
            }
            formDataInputStream = null;
        }
        // try-with-resources closes the asset stream, and only the rewritten in-memory copy is
        // kept.
        try (InputStream is = assetManager.open(formData)) {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops line terminators, so the template is joined into a single line
                // with no separators.
                sb.append(line);
            }

            String s = sb.toString();

            // With the defaults, every "__Margins__" in the template becomes "LWMarginsStandard".
            for (Map.Entry<String, String> entry : replaceMap.entrySet()) {
                s = s.replaceAll(entry.getKey(), entry.getValue());
            }

            formDataInputStream = new ByteArrayInputStream(s.getBytes("utf-8"));
            LWPrintLogger.d(TAG, "getFormDataForPage: " + formData + "=" + formDataInputStream.available());
        } catch (IOException e) {
            // The field was cleared above, so a failed read returns null.
            LWPrintLogger.e(TAG, e.toString(), e);
        }

        return formDataInputStream;
    }

    @Override
    public String getStringContentData(String contentName, int pageIndex) {
        LWPrintLogger.d(TAG, "getStringContentData: contentName=" + contentName + ", pageIndex=" + pageIndex);

        // Only the "__Content__" name gets text, and any other name yields null.
        if (CONTENT_KEY.equals(contentName)) {
            return contentData;
        }

        return null;
    }

    @Override
    public Bitmap getBitmapContentData(String contentName, int pageIndex) {
        LWPrintLogger.d(TAG, "getBitmapContentData: contentName=" + contentName + ", pageIndex=" + pageIndex);

        // Image content is never supplied, so this always returns null.
        return null;
    }
}
