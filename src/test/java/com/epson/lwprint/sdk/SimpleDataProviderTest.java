package com.epson.lwprint.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.epson.lwprint.sdk.simpledata.SimpleDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleDataProviderTest {

    @Test
    public void previewShowsTheTextWithTheMargins() {
        SimpleDataProvider provider = new SimpleDataProvider(RuntimeEnvironment.getApplication());
        provider.setContentData("Hello label");
        provider.setMargins("LWMarginsMinimum");
        LWPrint lwPrint = FormPreviewTest.printer("LW-1000P");

        Bitmap bitmap = lwPrint.getLabelImage(provider, FormPreviewTest.tape(LWPrintTapeWidth.Normal_12mm));
        int margin = Math.round(360 / 25.4f);
        assertTrue(FormPreviewTest.darkPixels(bitmap, margin, bitmap.getWidth() - margin) > 200);
        assertEquals(0, FormPreviewTest.darkPixels(bitmap, 0, margin - 1));

        provider.setContentData("Hello label, longer");
        assertTrue(lwPrint.getLabelImage(provider, FormPreviewTest.tape(LWPrintTapeWidth.Normal_12mm)).getWidth() > bitmap.getWidth());
        provider.closeStreams();
    }
}
