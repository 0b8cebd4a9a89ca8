/*
 * Prints one label end to end against a StandInPrinter and prints each step to standard output.
 * main passes the command-line words to the single test through a system property, then runs that
 * test with JUnitCore. The test starts the printer, gives Robolectric's WifiManager a loopback
 * connection and discovers the printer with LWPrintDiscoverPrinter. It then hands the found
 * information map to LWPrint, fetches the status to choose the tape width, prints and waits for
 * the job to end. The shared one-element arrays carry results out of the callbacks, and await
 * polls them while idling the main looper.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.epson.lwprint.sdk.LWPrint;
import com.epson.lwprint.sdk.LWPrintCallback;
import com.epson.lwprint.sdk.LWPrintDiscoverConnectionType;
import com.epson.lwprint.sdk.LWPrintDiscoverPrinter;
import com.epson.lwprint.sdk.LWPrintDiscoverPrinterCallback;
import com.epson.lwprint.sdk.LWPrintParameterKey;
import com.epson.lwprint.sdk.LWPrintPrintingPhase;
import com.epson.lwprint.sdk.simpledata.SimpleDataProvider;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInPrinter;

/**
 * The library's start: finds the stand-in printer over DNS-SD, prints the text given on the
 * command line through SimpleDataProvider, and reports each callback and the printer's status.
 * Robolectric is the Android host; it supplies the context, the Wi-Fi address and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintLabel {

    public static void main(String[] args) {
        // JUnitCore builds the test class itself and passes it no arguments, so the text travels
        // through this property and is read back when the content is set; for example, the
        // arguments Big and Label give "Big Label".
        System.setProperty("example.text", args.length > 0 ? String.join(" ", args) : "Hello");
        // Any failed assertion or timed-out await makes wasSuccessful false, so the process exits
        // with 1.
        System.exit(JUnitCore.runClasses(PrintLabel.class).wasSuccessful() ? 0 : 1);
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so one that already holds returns at once
        // without idling the looper.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("timed out");
            // Runs the tasks queued on the main looper so far; work posted there would otherwise
            // never run in the test thread.
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives the printer and network threads time to make progress between
            // checks.
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("dnssd", "true");
        StandInPrinter printer = new StandInPrinter(settings).start();

        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        // A one-element array lets the anonymous callback store a result that the enclosing method
        // can read.
        final Map<String, String>[] found = new Map[1];
        LWPrintDiscoverPrinter discover = new LWPrintDiscoverPrinter(Arrays.asList("_pdl-datastream._tcp.local."), null,
                EnumSet.of(LWPrintDiscoverConnectionType.ConnectionTypeNetwork));
        discover.setCallback(new LWPrintDiscoverPrinterCallback() {
            public void onFindPrinter(LWPrintDiscoverPrinter d, Map<String, String> info) {
                System.out.println("found printer: " + info);
                found[0] = info;
            }
            public void onRemovePrinter(LWPrintDiscoverPrinter d, Map<String, String> info) {
                System.out.println("printer removed: " + info);
            }
        });
        discover.startDiscover(app);
        // Each onFindPrinter call overwrites found[0], so a printer found before stopDiscover can
        // replace the first one.
        await(() -> found[0] != null);
        discover.stopDiscover();

        final int[] lastPhase = new int[1];
        LWPrint lwPrint = new LWPrint(app);
        lwPrint.setPrinterInformation(found[0]);
        lwPrint.setCallback(new LWPrintCallback() {
            public void onChangePrintOperationPhase(LWPrint l, int phase) {
                System.out.println("print phase " + phase + ", progress " + l.getProgressOfPrint());
                lastPhase[0] = phase;
            }
            public void onSuspendPrintOperation(LWPrint l, int error, int device) {
                System.out.println("print suspended: error " + error + ", device " + device);
                // The job is cancelled rather than resumed, so a suspended print ends instead of
                // staying suspended.
                l.cancelPrint();
            }
            public void onAbortPrintOperation(LWPrint l, int error, int device) {
                System.out.println("print aborted: error " + error + ", device " + device);
                // An abort never reaches the Complete phase by itself; setting it here lets the
                // await end rather than time out.
                lastPhase[0] = LWPrintPrintingPhase.Complete;
            }
            public void onChangeTapeFeedOperationPhase(LWPrint l, int phase) {
                System.out.println("tape feed phase " + phase);
            }
            public void onAbortTapeFeedOperation(LWPrint l, int error, int device) {
                System.out.println("tape feed aborted: error " + error + ", device " + device);
            }
        });

        Map<String, Integer> status = lwPrint.fetchPrinterStatus();
        System.out.println("printer status: " + status);
        SimpleDataProvider provider = new SimpleDataProvider(app);
        provider.setContentData(System.getProperty("example.text"));
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(LWPrintParameterKey.Copies, 1);
        // The tape width comes from the status fetched just before, so it matches the tape loaded
        // in the printer.
        params.put(LWPrintParameterKey.TapeWidth, lwPrint.getTapeWidthFromStatus(status));
        lwPrint.doPrint(provider, params);
        await(() -> lastPhase[0] == LWPrintPrintingPhase.Complete);
        // The provider's streams are closed only after the job has reached Complete.
        provider.closeStreams();

        System.out.println("printer status: " + lwPrint.fetchPrinterStatus());
        System.out.println("the stand-in printed " + printer.core.pages());
        printer.stop();
    }
}
