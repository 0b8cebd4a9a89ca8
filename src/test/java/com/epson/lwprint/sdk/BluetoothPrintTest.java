/*
 * Drives LWPrint over Robolectric's Bluetooth shadows against a BluetoothSide printer. Each test
 * calls connect to restart the printer at the fixed MAC and to get an LWPrint that app listens to.
 * app.run then performs an action and returns the recorded callback events up to the given final
 * event. The @After method stops whichever printer is left running. Two tests go below LWPrint:
 * one works on DeviceManager's socket directly, and the other checks the bytes
 * AccessManagerBluetooth2 sends through an overridden DeviceConnection.
 */
package com.epson.lwprint.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.epson.lwprint.sdk.android.androidcore.AccessManagerBluetooth2;
import com.epson.lwprint.sdk.android.androidcore.DeviceConnection;
import com.epson.lwprint.sdk.android.androidcore.DeviceManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import standin.BluetoothSide;

/**
 * Each job as an app runs it over Bluetooth against the stand-in printer, for a model of each
 * status kind: 8-byte status (text status blocks) and 78-byte status (prefixed status blocks).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintTest {

    /**
     * The same address is used for the printer, the information map and getRemoteDevice, so all
     * three refer to one device.
     */
    private static final String MAC = "00:11:22:AA:BB:CC";
    /**
     * The loops in the tests run every job once per model.
     */
    private static final String[] MODELS = {"LW-C410", "LW-C610"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records callbacks and runs jobs to their end. */
    private final PrintJobTest app = new PrintJobTest();
    /**
     * Holds the printer from the latest connect call; each new call replaces it.
     */
    private BluetoothSide printer;

    @After
    public void stopPrinter() {
        // The field is null when a test never connects, as in the battery test.
        if (printer != null) printer.stop();
    }

    /** Puts a stand-in printer at MAC and points an app's LWPrint at it. */
    private LWPrint connect(String model) throws IOException {
        // Stops the previous printer first, so that only one printer sits at the MAC when a second
        // model connects within the same test.
        stopPrinter();
        // Each printer gets a fresh temporary folder.
        printer = new BluetoothSide(MAC, model, "StandIn BT", folder.newFolder()).start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LWPrintForApp lwPrint = new LWPrintForApp(RuntimeEnvironment.getApplication());
        Map<String, String> info = new HashMap<String, String>();
        // Builds an information map with the Bluetooth service type, the MAC under "Serial Number"
        // and the model under "usbmdl".
        info.put("type", "_pdl-datastream._bluetooth.");
        info.put("Serial Number", MAC);
        info.put("name", "StandIn BT");
        info.put("usbmdl", model);
        lwPrint.setPrinterInformation(info);
        // app records this LWPrint's callbacks as events, and the returned object is the one the
        // tests use.
        return app.listen(lwPrint);
    }

    @Test
    public void fetchPrinterStatusPerStatusKind() throws Exception {
        LWPrint lwPrint = connect("LW-C410");
        // The values set on the printer come back through the status getters; for example, TW 12
        // reads back as Normal_12mm.
        printer.set("TW", 12);
        printer.set("TR", 17);
        printer.setError(LWPrintStatusError.CoverOpen, -1);
        Map<String, Integer> status = lwPrint.fetchPrinterStatus();
        assertEquals(LWPrintTapeWidth.Normal_12mm, lwPrint.getTapeWidthFromStatus(status));
        assertEquals(17, lwPrint.getTapeKindFromStatus(status));
        assertEquals(LWPrintStatusError.CoverOpen, lwPrint.getDeviceErrorFromStatus(status));

        lwPrint = connect("LW-C610");
        printer.set("TW", 36);
        printer.set("BTR", 0x11223344);
        status = lwPrint.fetchPrinterStatus();
        assertEquals(LWPrintTapeWidth.Normal_36mm, lwPrint.getTapeWidthFromStatus(status));
        assertEquals(LWPrintStatusError.NoError, lwPrint.getDeviceErrorFromStatus(status));
        // The value is read straight from the status map, which shows that all 32 bits arrive
        // intact.
        assertEquals(0x11223344, (int) status.get("BTR"));
    }

    @Test
    public void doPrintFormPerStatusKind() throws Exception {
        for (String model : MODELS) {
            final LWPrint lwPrint = connect(model);
            final LWPrintDataProvider form = PrintJobTest.form("BT 1");
            final Map<String, Object> params = PrintJobTest.params();
            // The run stops at "phase 4", and progress reaches 1.0 within phase 3.
            assertEquals(model, Arrays.asList("phase 1", "phase 2", "phase 3 progress 1.0", "phase 4"),
                    app.run(() -> lwPrint.doPrint(form, params), "phase 4"));
            assertEquals(model, 1, printer.pages().size());
            Bitmap label = lwPrint.getLabelImage(form, params, 1);
            int differences = PrintJobTest.differences(ImageIO.read(printer.pages().get(0)), label);
            // Fewer than one pixel in 50 may differ from the preview; for example, a 1000 x 100
            // label allows at most 1999 differing pixels.
            assertTrue(model, differences * 50 < label.getWidth() * label.getHeight());
        }
    }

    @Test
    public void doTapeFeedFeedsOrCutsPerStatusKind() throws Exception {
        // A tape feed reports no phase 3.
        List<String> phases = Arrays.asList("feed phase 1", "feed phase 2", "feed phase 4");
        for (String model : MODELS) {
            final LWPrint lwPrint = connect(model);
            assertEquals(model, phases, app.run(() -> lwPrint.doTapeFeed(0), "feed phase 4"));
            assertEquals(model, phases, app.run(() -> lwPrint.doTapeFeed(1), "feed phase 4"));
            // Argument 0 only feeds the tape, while 1 feeds and cuts it, in that order.
            assertEquals(model, Arrays.asList("feed", "feed and cut"), printer.log());
        }
    }

    @Test
    public void cancelPrintDropsTheJobPerStatusKind() throws Exception {
        for (String model : MODELS) {
            final LWPrint lwPrint = connect(model);
            // The image is wide enough for the print to take more than one band, so the cancel
            // arrives while printing is still under way.
            final Bitmap image = PrintJobTest.block(4000, 64, 0, 0, 4000, 64);
            app.reaction = e -> {
                if (e.equals("phase 2")) lwPrint.cancelPrint();
            };
            List<String> events = app.run(() -> lwPrint.doPrintImage(image, PrintJobTest.params()), "phase 4");
            // A cancel counts once the printer shows it printing: after the first or second band.
            assertTrue(model + events, events.remove(2).matches("phase 3 progress 0\\.\\d+"));
            // Once the progress event is removed, only the start and end phases remain.
            assertEquals(model, Arrays.asList("phase 1", "phase 2", "phase 4"), events);
            assertTrue(model, printer.pages().isEmpty());
            // The printer's log confirms that it dropped the job before finishing any page.
            assertTrue(model + printer.log(), printer.log().contains("reset: job dropped after 0 pages"));
        }
    }

    @Test
    public void aFailedWritesWatchdogLeavesTheNextConnectionOpen() throws Exception {
        connect("LW-C610");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        DeviceManager link = new DeviceManager(null);
        assertTrue(link.connect(device));
        // The printer end stops taking data, so the next write fails; the caller connects again
        // at once, before the write's watchdog looks.
        Field socket = DeviceManager.class.getDeclaredField("_socket");
        // _socket is private, so reflection is the only way to reach its shadow output stream.
        socket.setAccessible(true);
        ((ShadowBluetoothSocket) Shadow.extract(socket.get(link))).getOutputStreamSink().close();
        assertFalse(link.write(new byte[] {0x1B, 0x40}, 20000));
        assertTrue(link.connect(device));
        // The pause gives the failed write's watchdog time to act before the connection is
        // checked.
        Thread.sleep(300);
        assertTrue(link.isConnected());
        link.close();
    }

    @Test
    public void batteryCommandsWithNoReplyEndPacketModeAndClose() {
        final List<String> sent = new ArrayList<String>();
        Map<String, String> info = new HashMap<String, String>();
        info.put("usbmdl", "LW-C610");
        // Sends and closes succeed; receiveAll gives null, no reply.
        AccessManagerBluetooth2 access = new AccessManagerBluetooth2(new DeviceConnection(info) {
            @Override
            public boolean send(byte[] data, int size) {
                // Only the first size bytes are recorded, because the buffer may be longer than
                // the data it holds.
                sent.add(LWPrintUtil.toHexString(Arrays.copyOf(data, size)));
                return true;
            }
            @Override
            public boolean close() {
                sent.add("close");
                return true;
            }
        });
        List<String> endAndClose = Arrays.asList("1B 7B 04 55 00 55 7D", "close");
        // With no reply from the printer, the battery type reads as 0.
        assertEquals(0, access.getBatteryType());
        assertEquals(endAndClose, sent.subList(sent.size() - 2, sent.size()));
        // The list is cleared so that only the bytes sent by setBatteryType are checked.
        sent.clear();
        access.setBatteryType(1);
        assertEquals(endAndClose, sent.subList(sent.size() - 2, sent.size()));
    }

    @Test
    public void errorRemainingAfterThePrintAbortsIt() throws Exception {
        final LWPrint lwPrint = connect("LW-C610");
        printer.set("ER2", LWPrintStatusError.CoverOpen);
        List<String> events = app.run(() -> lwPrint.doPrint(PrintJobTest.form("AB"), PrintJobTest.params()), "phase 4");
        // contains is used because the other events of an aborted job are not fixed.
        assertTrue(events.toString(), events.contains("abort -5 " + LWPrintStatusError.CoverOpen));
    }
}
