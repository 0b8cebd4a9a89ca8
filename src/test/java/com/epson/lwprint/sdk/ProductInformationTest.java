/*
 * Checks that the product information an LWPrint reports follows its model name: resolution, model
 * number, half-cut and print-speed support, tape kinds and printable size per tape. It also covers
 * a model with no tape kind table and a model name that is not known.
 */
package com.epson.lwprint.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductInformationTest {

    @Test
    public void productInformationFollowsTheModel() {
        LWPrint lwPrint = FormPreviewTest.printer("LW-600P");
        assertEquals("LW-600P", lwPrint.getModelName());
        assertEquals(180, lwPrint.getResolution());
        assertEquals(1001, lwPrint.getModelNumber());
        assertFalse(lwPrint.isSupportHalfCut());
        assertFalse(lwPrint.isPrintSpeedSupport());
        assertEquals(Arrays.asList(2, 3, 4, 5, 6), lwPrint.getKindOfTape());
        // Kept so the 360-dpi model's printable size for the same tape can be compared with it
        // below.
        int width12 = lwPrint.getPrintableSizeFromTape(LWPrintTapeWidth.Normal_12mm);

        LWPrint wide = FormPreviewTest.printer("LW-1000P");
        assertEquals(360, wide.getResolution());
        assertTrue(wide.isSupportHalfCut());
        assertTrue(wide.isPrintSpeedSupport());
        // At twice the resolution the 12 mm tape should give about twice as many printable dots;
        // the delta of 2 allows for rounding on either side.
        assertEquals(2 * width12, wide.getPrintableSizeFromTape(LWPrintTapeWidth.Normal_12mm), 2);
    }

    @Test
    public void tapeKindWithoutATableEntryOrStatusIsZero() {
        LWPrint lwPrint = FormPreviewTest.printer("LW-1000P");
        Map<String, Integer> status = new HashMap<String, Integer>();
        status.put("BR", 1);
        status.put("BTK", 5);
        // BTK is set, yet 0 is expected, because this model has no tape kind table entry to look
        // it up in.
        assertEquals(0, lwPrint.getTapeKindFromStatus(status));
        // A null status gives 0 rather than throwing.
        assertEquals(0, lwPrint.getTapeKindFromStatus(null));
    }

    @Test
    public void unknownModelFallsBack() {
        // An unknown name is expected to fall back to resolution 360 and model number 1000.
        LWPrint lwPrint = FormPreviewTest.printer("NO-SUCH-MODEL");
        assertEquals(360, lwPrint.getResolution());
        assertEquals(1000, lwPrint.getModelNumber());
    }
}
