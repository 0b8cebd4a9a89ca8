/*
 * Renders plist label forms through LWPrint's preview methods with no printer attached, and
 * inspects the bitmaps dot by dot. object, string and FormProvider.plist assemble the XML. printer
 * gives an LWPrint that knows only a model, and tape gives a parameter map with one tape width.
 * darkPixels counts dark, opaque dots in a range of columns, which the tests use to check that
 * content is drawn inside the margins and nothing outside them. One test parses a plist directly
 * with PlistParser, and one previews an LWPrintDraw through LWPrintForApp.
 */
package com.epson.lwprint.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.epson.lwprint.sdk.formdata.PlistParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormPreviewTest {

    /**
     * The type is given without its LWContentType prefix, so object("Frame", "box", "") yields a
     * dict with LWContentTypeFrame and ID box. extra is raw XML placed inside the same dict, which
     * is how callers add further keys.
     */
    static String object(String type, String id, String extra) {
        return "<dict><key>LWContentType</key><string>LWContentType" + type + "</string>"
                + "<key>LWContentID</key><string>" + id + "</string>" + extra + "</dict>";
    }

    /**
     * Every plain string here gets stretch line breaking, so extra must not set LWLineBreakMode
     * again.
     */
    static String string(String id, String extra) {
        return object("String", id, "<key>LWLineBreakMode</key><string>LWLineBreakModeStretch</string>" + extra);
    }

    // A horizontal label with a border: a string, a vertical string and a vertical frame of two bordered strings.
    static final String FORM = FormProvider.plist(
            "<key>LWTapeLengthAuto</key><true/><key>LWMargins</key><string>LWMarginsMinimum</string>"
            + "<key>LWFrameSizeMode</key><string>LWFrameSizeModeMM</string>"
            + "<key>LWLayoutDirection</key><string>LWLayoutDirectionHorizontal</string>"
            + "<key>LWBorderType</key><string>LWBorderTypeSquare</string>"
            + "<key>LWFrames</key><array>" + string("title", "")
            + object("VerticalString", "side", "<key>LWContentWidth</key><real>8</real>")
            + object("Frame", "box", "<key>LWContentWidth</key><real>30</real>"
                    + "<key>LWLayoutDirection</key><string>LWLayoutDirectionVertical</string>"
                    + "<key>LWBorderType</key><string>LWBorderTypeSquare</string><key>LWFrames</key><array>"
                    + string("line1", "<key>LWContentHeight</key><real>5</real><key>LWBorderType</key><string>LWBorderTypeBottom</string>")
                    + string("line2", "<key>LWContentHeight</key><real>5</real>") + "</array>")
            + "</array>");

    /**
     * The name and type are both "offline", so this object is only used for previews and size
     * queries in this file. usbmdl picks the model, whose resolution decides the sizes the last
     * preview check compares.
     */
    static LWPrint printer(String model) {
        LWPrint lwPrint = new LWPrint(RuntimeEnvironment.getApplication());
        Map<String, String> info = new HashMap<String, String>();
        info.put("name", "offline");
        info.put("type", "offline");
        info.put("usbmdl", model);
        lwPrint.setPrinterInformation(info);
        return lwPrint;
    }

    static Map<String, Object> tape(int width) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(LWPrintParameterKey.TapeWidth, width);
        return params;
    }

    /**
     * Scans every row of columns x0 up to but not including x1. A dot counts when its alpha is
     * over 128 and its red under 128, so transparent and white background is skipped.
     */
    static int darkPixels(Bitmap bitmap, int x0, int x1) {
        int count = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) > 128 && Color.red(p) < 128) count++;
            }
        }
        return count;
    }

    @Test
    public void previewDrawsEachPageInsideTheMargins() {
        // Keys are the content ID followed by the page number, matching FormProvider's lookup.
        // title1 is the title on page 1 and title2 the title on page 2, which sets only the title.
        Map<String, String> strings = new HashMap<String, String>();
        strings.put("title1", "ABC 123");
        strings.put("side1", "XY");
        strings.put("line11", "top");
        strings.put("line21", "bottom");
        strings.put("title2", "A much longer second page");
        // Passing FORM twice makes a two-page provider.
        FormProvider provider = new FormProvider(strings, null, FORM, FORM);
        LWPrint lwPrint = printer("LW-1000P");

        List<Bitmap> pages = lwPrint.getLabelImages(provider, tape(LWPrintTapeWidth.Normal_12mm));
        assertEquals(2, pages.size());
        Bitmap first = pages.get(0);
        // 360 dots per inch over 25.4 mm is 14.17, which rounds to 14 dots.
        int margin = Math.round(360 / 25.4f);   // LWMarginsMinimum is 1 mm
        assertTrue(first.getWidth() > 2 * margin);
        // The height equals the printable size for the tape, so the tape width runs across the
        // bitmap and the label length along it.
        assertEquals(lwPrint.getPrintableSizeFromTape(LWPrintTapeWidth.Normal_12mm), first.getHeight());
        // More than 200 dark dots between the margins, with a 2-dot inset, shows the content was
        // drawn. None in the first margin - 1 columns shows nothing spills to the left.
        assertTrue(darkPixels(first, margin + 2, first.getWidth() - margin - 2) > 200);
        assertEquals(0, darkPixels(first, 0, margin - 1));
        // The length is automatic, so the longer second title makes page 2 wider.
        assertTrue(pages.get(1).getWidth() > first.getWidth());

        // Page numbers start at 1, matching FormProvider's index of pageID - 1.
        Bitmap second = lwPrint.getLabelImage(provider, tape(LWPrintTapeWidth.Normal_12mm), 2);
        assertEquals(pages.get(1).getWidth(), second.getWidth());

        // Sizes follow the tape width and the printer's resolution.
        Bitmap wide = lwPrint.getLabelImage(provider, tape(LWPrintTapeWidth.Normal_24mm));
        assertEquals(lwPrint.getPrintableSizeFromTape(LWPrintTapeWidth.Normal_24mm), wide.getHeight());
        assertTrue(wide.getHeight() > first.getHeight());
        // The same 12 mm tape is expected to give LW-600P fewer dots across than LW-1000P.
        Bitmap low = printer("LW-600P").getLabelImage(provider, tape(LWPrintTapeWidth.Normal_12mm));
        assertTrue(low.getHeight() < first.getHeight());
    }

    @Test
    public void emptyContainerKeepsTheKeysAfterIt() {
        // An empty array and an empty dict each come before further keys, so losing the entries
        // after a self-closing container would show here. The <real> value parses to a Float,
        // hence the 40f comparison.
        String form = FormProvider.plist("<key>LWFrames</key><array/><key>LWMargins</key><string>m</string>"
                + "<key>LWDict</key><dict/><key>LWLengthMM</key><real>40</real>");
        Map<?, ?> parsed = (Map<?, ?>) PlistParser.parse(new ByteArrayInputStream(form.getBytes(StandardCharsets.UTF_8)), true);
        assertNotNull(parsed);
        assertEquals(0, ((List<?>) parsed.get("LWFrames")).size());
        assertEquals(0, ((Map<?, ?>) parsed.get("LWDict")).size());
        assertEquals("m", parsed.get("LWMargins"));
        assertEquals(40f, parsed.get("LWLengthMM"));
    }

    @Test
    public void percentOverHundredIsCappedAtTheParent() {
        // A bordered frame of 150 % beside an empty string in a 40 mm label with 1 mm margins: the frame
        // fills the label, and its right edge stays in it.
        String form = FormProvider.plist("<key>LWLengthMM</key><real>40</real><key>LWMargins</key><string>LWMarginsMinimum</string>"
                + "<key>LWFrameSizeMode</key><string>LWFrameSizeModePercent</string>"
                + "<key>LWFrames</key><array>" + object("Frame", "box", "<key>LWContentWidth</key><real>150</real>"
                + "<key>LWBorderType</key><string>LWBorderTypeSquare</string>") + string("rest", "") + "</array>");
        Bitmap bitmap = printer("LW-1000P").getLabelImage(new FormProvider(new HashMap<String, String>(), null, form),
                tape(LWPrintTapeWidth.Normal_12mm));
        // right is the first column of the right margin. More than twice the height in dark dots
        // across the three columns just inside it means the capped frame's border reaches the
        // margin instead of running past it.
        int margin = Math.round(360 / 25.4f);
        int right = bitmap.getWidth() - margin;
        assertTrue(darkPixels(bitmap, right - 3, right) > 2 * bitmap.getHeight());
    }

    @Test
    public void paragraphInANarrowAreaFinishes() throws Exception {
        // A 1 mm wide paragraph: not even one letter fits at the starting size. The drawing runs on a
        // thread of its own, since a timeout cannot stop a loop on the test's thread.
        String form = FormProvider.plist("<key>LWLengthMM</key><real>20</real><key>LWMargins</key><string>LWMarginsMinimum</string>"
                + "<key>LWFrameSizeMode</key><string>LWFrameSizeModeMM</string><key>LWFrames</key><array>"
                + object("String", "p", "<key>LWContentWidth</key><real>1</real>"
                + "<key>LWLineBreakMode</key><string>LWLineBreakModeParagraph</string>") + "</array>");
        final LWPrint lwPrint = printer("LW-1000P");
        // p1 is object p on page 1.
        final FormProvider provider = new FormProvider(Collections.singletonMap("p1", "WIDE"), null, form);
        final Bitmap[] bitmap = new Bitmap[1];
        // The result is stored through a one-element array. If drawing is still looping after the
        // 20 s join, bitmap[0] stays null and the assert fails, and the daemon thread does not
        // keep the JVM alive.
        Thread drawing = new Thread(() -> bitmap[0] = lwPrint.getLabelImage(provider, tape(LWPrintTapeWidth.Normal_12mm)));
        drawing.setDaemon(true);
        drawing.start();
        drawing.join(20000);
        assertNotNull(bitmap[0]);
        assertTrue(darkPixels(bitmap[0], 0, bitmap[0].getWidth()) > 0);
    }

    @Test
    public void customDrawingPreviewsEachPage() {
        // getContentWidthForPage returns 100 * page with pages counted from 1, so page 2 is 200
        // wide, and the preview height of 40 is used as is. getPreviewBitmap without a page gives
        // a 100x40 all-black bitmap, so all 4000 dots count as dark.
        LWPrintForApp lwPrint = new LWPrintForApp(RuntimeEnvironment.getApplication());
        LWPrintDraw draw = new LWPrintDraw() {
            public int getNumberOfPages() { return 2; }
            public int getContentWidthForPage(int page) { return 100 * page; }
            public int getPreviewHeightForPage(int page) { return 40; }
            public void drawContentForPreview(android.graphics.Canvas canvas, int page) { canvas.drawColor(Color.BLACK); }
        };
        List<Bitmap> pages = lwPrint.getPreviewBitmaps(draw);
        assertEquals(2, pages.size());
        assertEquals(200, pages.get(1).getWidth());
        assertEquals(40, pages.get(1).getHeight());
        assertEquals(100 * 40, darkPixels(lwPrint.getPreviewBitmap(draw), 0, 100));
    }
}
