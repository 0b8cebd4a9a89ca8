/*
 * Runs LWPrint and LWPrintForApp jobs against a StandInPrinter on 127.0.0.4. It checks the
 * callbacks they make and the pages the printer stores against the SDK's own previews. connect
 * starts a printer with the given settings and returns an LWPrintForApp whose printer information
 * points at it. listen turns each callback into a string event, which event records and passes to
 * reaction, so a test can answer a suspend or a width confirmation from the callback thread. run
 * clears the events, starts one job, idles the main looper until the closing phase, and returns a
 * copy of what was seen.
 */
package com.epson.lwprint.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import com.epson.lwprint.sdk.android.androidcore.AccessManager;
import com.epson.lwprint.sdk.android.androidcore.AccessManagerPort9100;
import com.epson.lwprint.sdk.android.androidcore.DeviceAccessStatus;
import com.epson.lwprint.sdk.android.androidcore.DeviceConnectionPort9100UDP;
import com.epson.lwprint.sdk.android.androidcore.PrintController;
import com.epson.lwprint.sdk.simpledata.SimpleDataProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInPrinter;

/** Each job as an app runs it over TCP/UDP against the stand-in printer on a loopback address. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobTest {

    /**
     * A loopback address other than 127.0.0.1. It is used both as the printer's address setting
     * and as host in the printer information.
     */
    private static final String ADDRESS = "127.0.0.4";
    /**
     * A 25 mm bordered label with one centred string, whose ID is text.
     */
    private static final String FORM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
            + "<key>LWLengthMM</key><real>25</real><key>LWMargins</key><string>LWMarginsMinimum</string>"
            + "<key>LWBorderType</key><string>LWBorderTypeSquare</string><key>LWFrames</key><array><dict>"
            + "<key>LWContentType</key><string>LWContentTypeString</string><key>LWContentID</key><string>text</string>"
            + "<key>LWTextAlignment</key><string>LWTextAlignmentCenter</string></dict></array></dict></plist>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInPrinter printer;
    /**
     * Callbacks append from whichever thread runs them while await reads on the test thread. A
     * CopyOnWriteArrayList lets contains and the copy in run work without a lock.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    /** Runs on each event, on the callback's thread. */
    volatile Reaction reaction = e -> { };

    interface Reaction {
        void on(String event);
    }

    @After
    public void stopPrinter() throws IOException {
        if (printer != null) printer.stop();
    }

    /** Starts a stand-in printer with the settings (key, value, ...) and points an app's LWPrint at it. */
    private LWPrintForApp connect(String model, String... settings) throws IOException {
        // Stopping any earlier printer first lets one test call connect several times on the same
        // address, as the status test does with three models.
        stopPrinter();
        Map<String, String> s = new HashMap<String, String>();
        s.put("address", ADDRESS);
        s.put("model", model);
        s.put("out", folder.getRoot().getPath());
        for (int i = 0; i < settings.length; i += 2) s.put(settings[i], settings[i + 1]);
        printer = new StandInPrinter(s).start();

        final LWPrintForApp lwPrint = new LWPrintForApp(RuntimeEnvironment.getApplication());
        Map<String, String> info = new HashMap<String, String>();
        info.put("type", "_pdl-datastream._tcp.local.");
        info.put("host", ADDRESS);
        info.put("name", "StandIn");
        info.put("domain", "local");
        info.put("usbmdl", model);
        info.put("Serial Number", "");
        lwPrint.setPrinterInformation(info);
        return listen(lwPrint);
    }

    /** Records the job's callbacks as events. */
    LWPrintForApp listen(LWPrintForApp lwPrint) {
        lwPrint.setCallback(new LWPrintCallback() {
            public void onChangePrintOperationPhase(LWPrint p, int phase) {
                // Only the WaitingForPrint phase also records getProgressOfPrint. That is why
                // expected lists read "phase 3 progress 1.0" when all data was sent, and list
                // other phases bare.
                event("phase " + phase + (phase == LWPrintPrintingPhase.WaitingForPrint ? " progress " + p.getProgressOfPrint() : ""));
            }
            public void onSuspendPrintOperation(LWPrint p, int error, int device) {
                event("suspend " + error + " " + device);
            }
            public void onAbortPrintOperation(LWPrint p, int error, int device) {
                event("abort " + error + " " + device);
            }
            public void onChangeTapeFeedOperationPhase(LWPrint p, int phase) {
                event("feed phase " + phase);
            }
            public void onAbortTapeFeedOperation(LWPrint p, int error, int device) {
                event("feed abort " + error + " " + device);
            }
        });
        lwPrint.setTapeWidthCallback((p, width) -> event("confirm width " + width));
        return lwPrint;
    }

    private void event(String e) {
        events.add(e);
        // The event is recorded before reaction runs. An await polling for it therefore succeeds
        // even when the reaction cancels or resumes the job.
        reaction.on(e);
    }

    /** Waits (at most 30 s) for the event, idling the main looper that runs onPostExecute. */
    private void await(String event) throws InterruptedException {
        // The list is checked before every idle, so an event already recorded returns at once. The
        // failure message lists every event seen so far.
        long end = System.currentTimeMillis() + 30000;
        while (!events.contains(event)) {
            assertTrue("no \"" + event + "\" in " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs one job to its last phase and returns its events. */
    List<String> run(Runnable job, String last) throws InterruptedException {
        // Clearing first makes the returned list hold only this job's events. The copy stays fixed
        // while later jobs add to the shared list. The current reaction stays in force.
        events.clear();
        job.run();
        await(last);
        return new ArrayList<String>(events);
    }

    /**
     * Every map starts with 12 mm tape, which a later pair can override. Keys are cast to String,
     * so any other key type throws ClassCastException.
     */
    static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put(LWPrintParameterKey.TapeWidth, LWPrintTapeWidth.Normal_12mm);
        for (int i = 0; i < keysAndValues.length; i += 2) p.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return p;
    }

    /**
     * Every page uses FORM and gets texts[page - 1] whatever object name is asked for, so
     * form("AB", "XYZ 123") is a two-page job.
     */
    static LWPrintDataProvider form(final String... texts) {
        return new LWPrintDataProvider() {
            public void startOfPrint() { }
            public void endOfPrint() { }
            public void startPage() { }
            public void endPage() { }
            public int getNumberOfPages() { return texts.length; }
            public InputStream getFormDataForPage(int page) {
                return new ByteArrayInputStream(FORM.getBytes(StandardCharsets.UTF_8));
            }
            public String getStringContentData(String name, int page) { return texts[page - 1]; }
            public Bitmap getBitmapContentData(String name, int page) { return null; }
        };
    }

    /** A white bitmap with a black rectangle. */
    static Bitmap block(int width, int height, int left, int top, int right, int bottom) {
        // drawRect takes left, top, right and bottom, so block(100, 40, 0, 0, 100, 40) is entirely
        // black.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        new Canvas(b).drawRect(left, top, right, bottom, black());
        return b;
    }

    private static Paint black() {
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        return p;
    }

    private BufferedImage page(int index) throws IOException {
        // index counts the pages this printer has stored, across jobs. The dot-by-dot test
        // therefore reads pages 0, 1 and 2 in job order.
        return ImageIO.read(printer.core.pages().get(index));
    }

    /** Counts the dots where the printed page and the expected image differ; sizes must match. */
    static int differences(BufferedImage printed, Bitmap expected) {
        // Sizes are compared as one "WxH" string, so a mismatch reports both sizes at once.
        assertEquals(expected.getWidth() + "x" + expected.getHeight(), printed.getWidth() + "x" + printed.getHeight());
        int n = 0;
        for (int x = 0; x < printed.getWidth(); x++) {
            for (int y = 0; y < printed.getHeight(); y++) {
                int c = expected.getPixel(x, y);
                // Luma weights 0.299, 0.587 and 0.114 are scaled by 1000 to stay in integers. Mid
                // grey (128, 128, 128) gives exactly 128000 and is not dark. A printed dot counts
                // as dark only when its RGB is exactly black.
                boolean dark = Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 128000;
                if (dark != ((printed.getRGB(x, y) & 0xffffff) == 0)) n++;
            }
        }
        return n;
    }

    @Test
    public void fetchPrinterStatusPerStatusLength() throws Exception {
        // Each of the three models gives a status of a different shape. The LW-600P one has no TO
        // key, so getTapeOptionFromStatus gives null, and its colours come out as opaque white
        // tape and opaque black ribbon. Error 0x21 is expected to read as CoverOpen both from
        // getDeviceErrorFromStatus and from ER2.
        LWPrint lwPrint = connect("LW-600P", "TW", "12", "TR", "17", "error", "0x21");
        Map<String, Integer> status = lwPrint.fetchPrinterStatus();
        assertEquals(LWPrintTapeWidth.Normal_12mm, lwPrint.getTapeWidthFromStatus(status));
        assertEquals(17, lwPrint.getTapeKindFromStatus(status));
        assertEquals(LWPrintStatusError.CoverOpen, lwPrint.getDeviceErrorFromStatus(status));
        assertEquals(LWPrintStatusError.CoverOpen, (int) status.get("ER2"));
        assertFalse(status.containsKey("TO"));
        assertNull(lwPrint.getTapeOptionFromStatus(status));
        assertEquals(Arrays.asList(255, 255, 255, 255), rgba(lwPrint.getTapeColorFromStatus(status)));
        assertEquals(Arrays.asList(0, 0, 0, 255), rgba(lwPrint.getRibbonColorFromStatus(status)));

        // The LW-1000P status carries PP, RC and JI but no TS key. PP is expected to be 0 without
        // a setting.
        lwPrint = connect("LW-1000P", "TW", "36", "RC", "5", "JI", "7");
        status = lwPrint.fetchPrinterStatus();
        assertEquals(LWPrintTapeWidth.Normal_36mm, lwPrint.getTapeWidthFromStatus(status));
        assertEquals(LWPrintStatusError.NoError, lwPrint.getDeviceErrorFromStatus(status));
        assertEquals(Arrays.asList(0, 5, 7), Arrays.asList(status.get("PP"), status.get("RC"), status.get("JI")));
        assertFalse(status.containsKey("TS"));

        // Each colour word unpacks one byte at a time into red, green, blue and alpha, so
        // 0x11223344 gives 0x11, 0x22, 0x33 and 0x44.
        lwPrint = connect("LW-Z5000", "TW", "0xb2", "BR", "1", "TWS", "1", "BTK", "2", "TS", "0x30", "BTR",
                "0x11223344", "BRR", "0x55667788", "BO", "6", "BPD", "3", "BPS", "1", "BTLM", "50000", "BTUL", "1234");
        status = lwPrint.fetchPrinterStatus();
        assertEquals(LWPrintTapeWidth.Normal_New50mm, lwPrint.getTapeWidthFromStatus(status));
        assertTrue(lwPrint.isBigroll(status));
        assertTrue(lwPrint.isTapeWinder(status));
        assertEquals(50000, lwPrint.getBigrollTapeLengthFromStatus(status));
        assertEquals(1234, lwPrint.getBigrollTapeUsageLengthFromStatus(status));
        assertEquals(202, lwPrint.getTapeKindFromStatus(status));
        assertEquals(Arrays.asList(0x11, 0x22, 0x33, 0x44), rgba(lwPrint.getTapeColorFromStatus(status)));
        assertEquals(Arrays.asList(0x55, 0x66, 0x77, 0x88), rgba(lwPrint.getRibbonColorFromStatus(status)));
        Map<String, Integer> option = lwPrint.getTapeOptionFromStatus(status);
        assertEquals(Arrays.asList(1, 1, 3, 2), Arrays.asList(option.get("TapeOptionKeyFullCut"),
                option.get("TapeOptionKeyHalfCut"), option.get("TapeOptionKeyDensity"), option.get("TapeOptionKeyPrintSpeed")));
        Map<String, Integer> tapeSwitch = lwPrint.getTapeSwitchFromStatus(status);
        assertEquals(Arrays.asList(1, 1), Arrays.asList(tapeSwitch.get("TapeSwitchKeyMagnet"), tapeSwitch.get("TapeSwitchKeyBigroll")));
    }

    /**
     * Puts the colour map in red, green, blue, alpha order, so one list comparison checks all four
     * values.
     */
    private static List<Integer> rgba(Map<String, Integer> color) {
        return Arrays.asList(color.get("Red"), color.get("Green"), color.get("Blue"), color.get("Alpha"));
    }

    @Test
    public void fetchPrinterStatusOfAnUnresolvableHostFails() throws Exception {
        LWPrint lwPrint = new LWPrintForApp(RuntimeEnvironment.getApplication());
        Map<String, String> info = new HashMap<String, String>();
        info.put("type", "_pdl-datastream._tcp.local.");
        // A link-local address on an interface this host lacks: it fails to resolve, with no lookup.
        info.put("host", "fe80::1%nosuchif");
        info.put("usbmdl", "LW-1000P");
        lwPrint.setPrinterInformation(info);
        // A failed fetch still returns a map, but one with no ST entry.
        assertNull(lwPrint.fetchPrinterStatus().get("ST"));
    }

    @Test
    public void releaseAccessEndsTheAccess() throws Exception {
        connect("LW-1000P");
        Map<String, String> info = new HashMap<String, String>();
        info.put("host", ADDRESS);
        // The UDP connection needs only host here. _isAccessing is private, so it is read through
        // reflection before and after the release.
        AccessManagerPort9100 access = new AccessManagerPort9100(new DeviceConnectionPort9100UDP(info));
        Field accessing = AccessManagerPort9100.class.getDeclaredField("_isAccessing");
        accessing.setAccessible(true);
        assertEquals(DeviceAccessStatus.DeviceAccessStatusConnectionSuccess, access.requestAccess());
        assertTrue(accessing.getBoolean(access));
        assertEquals(DeviceAccessStatus.DeviceAccessStatusConnectionSuccess, access.releaseAccess());
        assertFalse(accessing.getBoolean(access));
    }

    @Test
    public void statusAccessRefusedAsInUseAbortsFeedOrWaits() throws Exception {
        final LWPrintForApp lwPrint = connect("LW-1000P");
        // Status access is refused, as when another client holds the printer.
        Field accessManager = PrintController.class.getDeclaredField("_accessManager");
        accessManager.setAccessible(true);
        // The replaced manager is set through reflection on the job's PrintController. Only
        // requestAccessForStatus is overridden, and it reports failure on each call.
        accessManager.set(lwPrint._printController, new AccessManager(null) {
            @Override
            public DeviceAccessStatus requestAccessForStatus() {
                return DeviceAccessStatus.DeviceAccessStatusConnectionFailure;
            }
        });
        // With no waiting parameter, the feed aborts. With OtherUsingWaitingRequired, the print
        // suspends with the same codes instead, and the reaction's cancel ends it at phase 4
        // without phases 2 and 3.
        assertEquals(Arrays.asList("feed phase 1", "feed abort -1000 -6", "feed phase 4"),
                run(() -> lwPrint.doTapeFeed(0), "feed phase 4"));
        reaction = e -> {
            if (e.startsWith("suspend")) lwPrint.cancelPrint();
        };
        final Map<String, Object> params = params(LWPrintParameterKey.OtherUsingWaitingRequired, true);
        assertEquals(Arrays.asList("phase 1", "suspend -1000 -6", "phase 4"),
                run(() -> lwPrint.doPrintImage(block(50, 20, 0, 0, 5, 5), params), "phase 4"));
    }

    @Test
    public void getDeviceInformationGivesModelAndName() throws Exception {
        LWPrint lwPrint = connect("LW-C610", "name", "Shelf 2");
        Map<String, String> info = lwPrint.getDeviceInformation();
        assertEquals("LW-C610", info.get("usbmdl"));
        assertEquals("Shelf 2", info.get("name"));
    }

    @Test
    public void doPrintFormPrintsEachCopyOfEachPage() throws Exception {
        // Two pages with two copies each give four stored pages. Setting Barcode2D as the object
        // type is expected to show in the printer's log as objectType=2.
        final LWPrint lwPrint = connect("LW-1000P");
        final LWPrintDataProvider form = form("AB", "XYZ 123");
        final Map<String, Object> params = params(LWPrintParameterKey.Copies, 2);
        lwPrint.setObjectType(EnumSet.of(LWPrintObjectType.Barcode2D));
        assertEquals(Arrays.asList("phase 1", "phase 2", "phase 3 progress 1.0", "phase 4"),
                run(() -> lwPrint.doPrint(form, params), "phase 4"));
        assertTrue(printer.core.log().contains("copies=2"));
        assertTrue(printer.core.log().contains("objectType=2"));
        assertEquals(4, printer.core.pages().size());
        // The stored order is page 1, 2, 1, 2, so i % 2 + 1 is the page printed and 2 - i % 2 the
        // other one. Each print must differ from its own preview in under 2% of dots, and by under
        // a quarter of its differences from the other page.
        for (int i = 0; i < 4; i++) {
            Bitmap own = lwPrint.getLabelImage(form, params, i % 2 + 1);
            Bitmap other = lwPrint.getLabelImage(form, params, 2 - i % 2);
            BufferedImage png = page(i);
            assertTrue(differences(png, own) * 50 < own.getWidth() * own.getHeight());
            assertTrue(differences(png, own) * 4 < differences(png, other));
        }
    }

    @Test
    public void simpleDataProviderPreviewsAndPrintsItsText() throws Exception {
        final LWPrint lwPrint = connect("LW-1000P");
        // The preview is the reference for the printed page, so preview and print must render the
        // text the same way, within 2% of dots. closeStreams is called only after both have read
        // from the provider.
        final SimpleDataProvider provider = new SimpleDataProvider(RuntimeEnvironment.getApplication());
        provider.setContentData("Hello label");
        provider.setMargins("LWMarginsMinimum");
        final Map<String, Object> params = params();
        Bitmap preview = lwPrint.getLabelImage(provider, params);
        int margin = Math.round(360 / 25.4f);   // LWMarginsMinimum is 1 mm
        assertTrue(FormPreviewTest.darkPixels(preview, margin, preview.getWidth() - margin) > 200);
        assertEquals(0, FormPreviewTest.darkPixels(preview, 0, margin - 1));
        run(() -> lwPrint.doPrint(provider, params), "phase 4");
        assertTrue(differences(page(0), preview) * 50 < preview.getWidth() * preview.getHeight());
        provider.closeStreams();
    }

    @Test
    public void doPrintBitmapsImagesAndDrawingsDotByDot() throws Exception {
        final LWPrintForApp lwPrint = connect("LW-1000P");
        final Map<String, Object> params = params();
        // Dot by dot: 5 mm margin each side (70.9 dots at 360 dpi, so a column either way), centred
        // on the 144 printable dots.
        run(() -> lwPrint.doPrint(block(100, 40, 0, 0, 100, 40), params, 5), "phase 4");
        // The block sits at x 71 to 171 and at y 52 to 92, since (144 - 40) / 2 = 52. Up to 80
        // differing dots, two 40-dot columns, allows for the rounding named above.
        assertTrue(differences(page(0), block(241, 144, 71, 52, 171, 92)) <= 80);

        // The 120x64 image is expected back unchanged, with no margins and no scaling, so not a
        // single dot may differ.
        final Bitmap image = block(120, 64, 0, 0, 30, 10);
        run(() -> lwPrint.doPrintImage(image, params), "phase 4");
        assertEquals(0, differences(page(1), image));

        // The drawing's 150x64 content, with its rectangle at 20, 5 to 60, 25, must come out dot
        // for dot as drawn.
        final LWPrintDraw draw = new LWPrintDraw() {
            public int getNumberOfPages() { return 1; }
            public int getContentWidthForPage(int page) { return 150; }
            public int getContentHeightForPage(int page) { return 64; }
            public void drawContent(Canvas canvas, int page) { canvas.drawRect(20, 5, 60, 25, black()); }
        };
        run(() -> lwPrint.doPrint(draw, params), "phase 4");
        assertEquals(0, differences(page(2), block(150, 64, 20, 5, 60, 25)));
    }

    @Test
    public void doTapeFeedFeedsOrCuts() throws Exception {
        // Argument 0 is logged as "feed" and 1 as "feed and cut". Neither call reports a phase 3.
        final LWPrint lwPrint = connect("LW-600P");
        List<String> phases = Arrays.asList("feed phase 1", "feed phase 2", "feed phase 4");
        assertEquals(phases, run(() -> lwPrint.doTapeFeed(0), "feed phase 4"));
        assertEquals(phases, run(() -> lwPrint.doTapeFeed(1), "feed phase 4"));
        assertEquals(Arrays.asList("feed", "feed and cut"), printer.core.log());
    }

    @Test
    public void cancelPrintDuringALongPrintDropsTheJob() throws Exception {
        // This model pauses 500 ms after each band, well after the cancel made at phase 2.
        final LWPrint lwPrint = connect("LW-600P");
        // A solid 4000-dot-long image means many bands, so the cancel made at phase 2 arrives
        // mid-transfer. Phase 3 still reports its progress, below 1.0, before phase 4, and the
        // printer's log records the job dropped with no pages.
        final Bitmap image = block(4000, 64, 0, 0, 4000, 64);
        reaction = e -> {
            if (e.equals("phase 2")) lwPrint.cancelPrint();
        };
        assertEquals(Arrays.asList("phase 1", "phase 2", "phase 3 progress 0.256", "phase 4"),
                run(() -> lwPrint.doPrintImage(image, params()), "phase 4"));
        assertTrue(printer.core.pages().isEmpty());
        assertTrue(printer.core.log().toString(), printer.core.log().contains("reset: job dropped after 0 pages"));
    }

    @Test
    public void deviceErrorBeforePrintingAborts() throws Exception {
        // The error set at start aborts the print with device code 6. setError then switches to
        // CoverOpen, and the feed aborts with 33 in the device slot; 33 is 0x21, the value the
        // status test reads as CoverOpen.
        final LWPrint lwPrint = connect("LW-1000P", "error", "6");
        assertEquals(Arrays.asList("phase 1", "abort -5 6", "phase 4"),
                run(() -> lwPrint.doPrintImage(block(50, 20, 0, 0, 5, 5), params()), "phase 4"));
        printer.core.setError(LWPrintStatusError.CoverOpen, -1);
        assertEquals(Arrays.asList("feed phase 1", "feed abort -5 33", "feed phase 4"),
                run(() -> lwPrint.doTapeFeed(0), "feed phase 4"));
        assertTrue(printer.core.pages().isEmpty());
    }

    @Test
    public void resumableErrorSuspendsAndResumePrintsTheRest() throws Exception {
        // Error 0x42, which appears as 66 in the suspend event, is set to arise after one page.
        // The reaction resumes the job, and the second page runs its own phases 1 and 2 before the
        // job finishes.
        final LWPrint lwPrint = connect("LW-1000P", "error", "0x42", "errorAfterPages", "1");
        final LWPrintDataProvider form = form("one", "two");
        final Map<String, Object> params = params();
        reaction = e -> {
            if (e.startsWith("suspend")) lwPrint.resumeOfPrint();
        };
        List<String> events = run(() -> lwPrint.doPrint(form, params), "phase 4");
        // Seen after the next band (-5) or after the print end (0), as the stand-in's timing gives.
        assertTrue(events.get(2), events.get(2).matches("suspend (-5|0) 66"));
        // The timing-dependent suspend event is removed so the remaining list can be compared
        // exactly.
        events.remove(2);
        assertEquals(Arrays.asList("phase 1", "phase 2", "phase 1", "phase 2", "phase 3 progress 1.0", "phase 4"), events);
        assertEquals(2, printer.core.pages().size());
        Bitmap second = lwPrint.getLabelImage(form, params, 2);
        assertTrue(differences(page(1), second) * 50 < second.getWidth() * second.getHeight());
    }

    @Test
    public void tapeWidthConfirmationThenResumeOrCancel() throws Exception {
        // TW 18 reaches the width callback as 5. Resuming continues to printing, while cancelling
        // ends at phase 4 without printing, so only one page is stored across both jobs.
        final LWPrint lwPrint = connect("LW-1000P", "TW", "18");
        final Map<String, Object> params = params(LWPrintParameterKey.TapeWidthConfirmationRequired, true);
        final Bitmap image = block(50, 20, 0, 0, 5, 5);
        reaction = e -> {
            if (e.startsWith("confirm")) lwPrint.resumeOfPrint();
        };
        assertEquals(Arrays.asList("phase 1", "confirm width 5", "phase 2", "phase 3 progress 1.0", "phase 4"),
                run(() -> lwPrint.doPrintImage(image, params), "phase 4"));
        reaction = e -> {
            if (e.startsWith("confirm")) lwPrint.cancelPrint();
        };
        assertEquals(Arrays.asList("phase 1", "confirm width 5", "phase 4"),
                run(() -> lwPrint.doPrintImage(image, params), "phase 4"));
        assertEquals(1, printer.core.pages().size());
    }
}
