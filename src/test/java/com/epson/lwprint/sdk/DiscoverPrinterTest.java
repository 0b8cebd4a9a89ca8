package com.epson.lwprint.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.ShadowWifiP2pPeers;
import standin.StandInPrinter;

/** Discovery as an app runs it: DNS-SD on loopback, Bluetooth shadows, Wi-Fi Direct to a stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverPrinterTest {

    /**
     * The one service type every discoverer here is built with. The network test expects it back
     * unchanged in PRINTER_INFO_TYPE, while Wi-Fi Direct and Bluetooth finds carry their own
     * _wifidirect and _bluetooth types.
     */
    private static final String TYPE = "_pdl-datastream._tcp.local.";

    /**
     * A fresh directory for each test, handed to each StandInPrinter as its out setting.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Wrapped by Collections.synchronizedList so the callback's adds and the scan in await don't
     * race. Iterating such a list must hold its lock, which await does.
     */
    private final List<Map<String, String>> found = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> removed = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /**
     * Null until start runs. stop checks for null before stopping it.
     */
    private LWPrintDiscoverPrinter discover;
    /**
     * Null when a test never starts a printer or has already stopped it and cleared the field, so
     * stop does not stop it a second time.
     */
    private StandInPrinter printer;

    @Before
    public void wifiAddress() throws Exception {
        // ShadowWifiInfo.newInstance builds a WifiInfo without a device. The address is parsed
        // from a literal, so getByName does no name lookup.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    @After
    public void stop() throws Exception {
        // The null checks let this method run whichever of the two objects a test actually
        // created.
        if (discover != null) discover.stopDiscover();
        if (printer != null) printer.stop();
        // The next discoverer needs the static multicast lock that stopDiscover's task releases.
        drain();
    }

    /** Waits for the tasks queued so far on the serial executor. */
    private static void drain() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so once this no-op task
        // completes, every task queued before it has finished. The 10 s limit turns a stuck task
        // into a TimeoutException instead of a hang.
        FutureTask<Object> drained = new FutureTask<Object>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get(10, TimeUnit.SECONDS);
    }

    /**
     * Builds a discoverer for TYPE, the given model filter and a single connection type; tests
     * that accept any model pass null. The callback is attached before startDiscover so that no
     * early find or removal is lost.
     */
    private void start(List<String> models, LWPrintDiscoverConnectionType type) {
        discover = new LWPrintDiscoverPrinter(Arrays.asList(TYPE), models, EnumSet.of(type));
        discover.setCallback(new LWPrintDiscoverPrinterCallback() {
            public void onFindPrinter(LWPrintDiscoverPrinter d, Map<String, String> printer) {
                found.add(printer);
            }

            public void onRemovePrinter(LWPrintDiscoverPrinter d, Map<String, String> printer) {
                removed.add(printer);
            }
        });
        discover.startDiscover(app);
    }

    /**
     * Settings come as alternating key and value arguments. For example, "model", "LW-C410",
     * "name", "Shelf" gives a map {out=folder, model=LW-C410, name=Shelf}. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a repeated out key replaces the folder.
     */
    private void startPrinter(String... settings) throws Exception {
        Map<String, String> s = new HashMap<String, String>();
        s.put("out", folder.getRoot().getPath());
        for (int i = 0; i < settings.length; i += 2) s.put(settings[i], settings[i + 1]);
        printer = new StandInPrinter(s).start();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Each pass runs the queued main-looper work, where Robolectric delivers broadcasts and
        // posted callbacks, then sleeps 20 ms so background threads can progress. The assert only
        // fires once the condition is still false after the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for a printer of that name in the list and returns it. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> await(final List<Map<String, String>> printers, final String name) throws Exception {
        // A one-element array, because the lambda can only write through an effectively final
        // holder. The loop does not stop at the first hit, so if a name appears twice the last map
        // wins.
        final Map<String, String>[] p = new Map[1];
        await(() -> {
            // Holding the list's monitor keeps a concurrent add from throwing
            // ConcurrentModificationException mid-scan.
            synchronized (printers) {
                for (Map<String, String> m : printers) {
                    if (name.equals(m.get(LWPrintDiscoverPrinter.PRINTER_INFO_NAME))) p[0] = m;
                }
            }
            return p[0] != null;
        });
        return p[0];
    }

    @Test
    public void networkPrinterIsFoundAndRemoved() throws Exception {
        // Only model is set, and both PRINTER_INFO_PRODUCT and PRINTER_INFO_USBMDL are expected to
        // equal it. The host is the loopback address set up in wifiAddress.
        start(null, LWPrintDiscoverConnectionType.ConnectionTypeNetwork);
        startPrinter("model", "LW-C410", "name", "Shelf", "dnssd", "true");
        Map<String, String> p = await(found, "Shelf");
        assertEquals("LW-C410", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_PRODUCT));
        assertEquals("LW-C410", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_USBMDL));
        assertEquals("127.0.0.1", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_HOST));
        assertEquals("9100", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_PORT));
        assertEquals(TYPE, p.get(LWPrintDiscoverPrinter.PRINTER_INFO_TYPE));
        assertEquals("local", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_DOMAIN));

        // Stopping the printer must lead to an onRemovePrinter for the same name. Clearing the
        // field keeps stop from stopping it twice.
        printer.stop();
        printer = null;
        assertEquals(TYPE, await(removed, "Shelf").get(LWPrintDiscoverPrinter.PRINTER_INFO_TYPE));
    }

    @Test
    public void productWithAMultiByteCharacterIsFound() throws Exception {
        // The model filter is the full product text, whose É takes two bytes in UTF-8. The printer
        // must pass that filter for the find to happen, while usbmdl stays the bare model.
        start(Arrays.asList("LW-C410 Étiquette"), LWPrintDiscoverConnectionType.ConnectionTypeNetwork);
        startPrinter("model", "LW-C410", "name", "Shelf", "dnssd", "true", "product", "LW-C410 Étiquette");
        assertEquals("LW-C410", await(found, "Shelf").get(LWPrintDiscoverPrinter.PRINTER_INFO_USBMDL));
    }

    @Test
    public void stopRightAfterStartLeavesWifiDirectStopped() throws Exception {
        // stopDiscover is called before any queued start work has run. The check is that the work
        // running afterwards does not leave Wi-Fi Direct discovery going.
        start(null, LWPrintDiscoverConnectionType.ConnectionTypeNetwork);
        discover.stopDiscover();
        // the Bonjour task, then the delayed Wi-Fi Direct task it posts, then what that one queues
        for (int i = 0; i < 3; i++) {
            drain();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A still-registered THIS_DEVICE_CHANGED receiver would mean Wi-Fi Direct discovery began
        // after the stop.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)));
    }

    @Test
    public void wifiDirectPeerKeepsItsAddressWhenThisDeviceLeaves() throws Exception {
        startPrinter("address", "127.0.0.2", "model", "LW-C410", "name", "Shelf");
        start(null, LWPrintDiscoverConnectionType.ConnectionTypeNetwork);
        // A second Wi-Fi Direct discoverer built on the same discover object, so its finds land in
        // found. The test calls its listener methods directly.
        LWPrintDiscoverPrinterWifiDirect wifiDirect = new LWPrintDiscoverPrinterWifiDirect(app, discover);
        wifiDirect.startDiscover();
        final Intent thisDevice = new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        // both receivers, so the discoverer's Wi-Fi Direct start has run
        await(() -> shadowOf(app).getReceiversForIntent(thisDevice).size() == 2);
        // While the executor is held the peer and its group owner come, then this device leaves the group.
        final CountDownLatch hold = new CountDownLatch(1);
        // Blocks the serial executor until hold is counted down. Work queued by the listener calls
        // below cannot run until all of them, the leave broadcast included, have happened.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        // The group owner address is the printer's own address, which the final assertion expects
        // as PRINTER_INFO_HOST.
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupOwnerAddress = printer.address;
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "DIRECT-label";
        peer.deviceAddress = "02:11:22:33:44:55";
        peer.primaryDeviceType = "3-0050F204-1";
        peer.status = WifiP2pDevice.CONNECTED;
        // Connection info is delivered both before and after the peer list, so both orders of
        // arrival are exercised.
        wifiDirect.onConnectionInfoAvailable(info);
        wifiDirect.onPeersAvailable(new WifiP2pDeviceList(new ArrayList<WifiP2pDevice>(Arrays.asList(peer))));
        wifiDirect.onConnectionInfoAvailable(info);
        // A blank WifiP2pDevice as this device's extra is the "device left the group" event. The
        // peer reported afterwards must still carry the group owner's address.
        app.sendBroadcast(thisDevice.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, new WifiP2pDevice()));
        // Delivers the broadcast to both receivers while the executor is still held.
        shadowOf(Looper.getMainLooper()).idle();
        // Releases the executor so the queued work can run and report the peer.
        hold.countDown();
        assertEquals("127.0.0.2", await(found, "DIRECT-label").get(LWPrintDiscoverPrinter.PRINTER_INFO_HOST));
        // The @After method only stops discover, so this second discoverer is stopped here.
        wifiDirect.stopDiscover();
    }

    @Test
    public void wifiDirectPrinterIsFoundAndPrints() throws Exception {
        startPrinter("address", "127.0.0.2", "model", "LW-C410", "name", "Shelf");
        // Wi-Fi P2P peer discovery on Android needs ACCESS_FINE_LOCATION, so it is granted before
        // discovery starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "DIRECT-label";
        peer.deviceAddress = "02:11:22:33:44:55";
        peer.primaryDeviceType = "3-0050F204-1";
        // The peer and the printer's address are handed to the shadowed P2P service before start.
        // The discoverer therefore has to get both from the framework rather than from listener
        // calls made by the test.
        ShadowWifiP2pPeers p2p = Shadow.extract(app.getSystemService(Context.WIFI_P2P_SERVICE));
        p2p.connect(peer, printer.address);
        start(null, LWPrintDiscoverConnectionType.ConnectionTypeNetwork);
        Map<String, String> p = await(found, "DIRECT-label");
        // A Wi-Fi Direct find uses its own service type instead of TYPE, and the peer's device
        // address becomes the serial number.
        assertEquals("_pdl-datastream._wifidirect.", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_TYPE));
        assertEquals("LW-C410", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_USBMDL));
        assertEquals("127.0.0.2", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_HOST));
        assertEquals("02:11:22:33:44:55", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_SERIAL_NUMBER));

        // The discovered map goes straight into LWPrint, so the print relies only on what
        // discovery returned. A blank 60x20 bitmap on 12 mm tape is enough to reach Complete and
        // leave one stored page.
        LWPrint lwPrint = new LWPrint(app);
        lwPrint.setPrinterInformation(p);
        final List<Integer> phases = Collections.synchronizedList(new ArrayList<Integer>());
        lwPrint.setCallback(new LWPrintCallback() {
            public void onChangePrintOperationPhase(LWPrint l, int phase) {
                phases.add(phase);
            }
            public void onSuspendPrintOperation(LWPrint l, int error, int device) { }
            public void onAbortPrintOperation(LWPrint l, int error, int device) { }
            public void onChangeTapeFeedOperationPhase(LWPrint l, int phase) { }
            public void onAbortTapeFeedOperation(LWPrint l, int error, int device) { }
        });
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(LWPrintParameterKey.TapeWidth, LWPrintTapeWidth.Normal_12mm);
        lwPrint.doPrintImage(Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888), params);
        await(() -> phases.contains(LWPrintPrintingPhase.Complete));
        assertEquals(1, printer.core.pages().size());
    }

    /**
     * BluetoothClass has no public constructor taking the class bits, so ReflectionHelpers calls
     * the hidden int one. The class value set here is what separates a printer from the headset in
     * the next test.
     */
    private static BluetoothDevice bluetoothDevice(String mac, String name, int deviceClass, int bondState) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, deviceClass)));
        return device;
    }

    @Test
    public void bluetoothPrintersAreFound() throws Exception {
        // A bonded device is found without a scan. Its name "LW-600P bonded" is expected to give
        // usbmdl LW-600P, the name's first word, just as "LW-C410 found" gives LW-C410 below.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(
                bluetoothDevice("00:11:22:33:44:55", "LW-600P bonded", LWPrintDiscoverPrinter.BLUETOOTHCLASS_DEVICE_PRINTER, BluetoothDevice.BOND_BONDED)));
        start(null, LWPrintDiscoverConnectionType.ConnectionTypeBluetooth);
        Map<String, String> p = await(found, "LW-600P bonded");
        assertEquals("00:11:22:33:44:55", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_SERIAL_NUMBER));
        assertEquals("LW-600P", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_USBMDL));

        // Discovery finds a headset and one more printer; only the printer is reported.
        for (BluetoothDevice d : Arrays.asList(
                bluetoothDevice("00:11:22:33:44:66", "LW-600P headset", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, BluetoothDevice.BOND_NONE),
                bluetoothDevice("00:11:22:33:44:77", "LW-C410 found", LWPrintDiscoverPrinter.BLUETOOTHCLASS_DEVICE_PRINTER, BluetoothDevice.BOND_NONE))) {
            // ACTION_FOUND broadcasts act as scan results. The headset's name starts with a model,
            // but its audio class is expected to keep it out.
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Two means the bonded printer plus the scanned LW-C410. Reading index 1 relies on the
        // bonded one having been reported first.
        assertEquals(2, found.size());
        p = found.get(1);
        assertEquals("LW-C410 found", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_NAME));
        assertEquals("LW-C410", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_USBMDL));
        assertEquals("00:11:22:33:44:77", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_SERIAL_NUMBER));
        assertEquals("_pdl-datastream._bluetooth.", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_TYPE));
    }

    @Test
    public void printerOfAnotherModelIsNotReported() throws Exception {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(
                bluetoothDevice("00:11:22:33:44:55", "LW-600P searched", LWPrintDiscoverPrinter.BLUETOOTHCLASS_DEVICE_PRINTER, BluetoothDevice.BOND_BONDED),
                bluetoothDevice("00:11:22:33:44:66", "LW-C410 other", LWPrintDiscoverPrinter.BLUETOOTHCLASS_DEVICE_PRINTER, BluetoothDevice.BOND_BONDED))));
        // Both bonded devices have the printer class, so only the LW-600P filter can rule out the
        // LW-C410.
        start(Arrays.asList("LW-600P"), LWPrintDiscoverConnectionType.ConnectionTypeBluetooth);
        // Discovery starts once every bonded device was looked at.
        await(() -> adapter.isDiscovering());
        // Scanning starts only after the bonded devices are judged, so a single find at this point
        // is final for the bonded set.
        assertEquals(1, found.size());
        assertEquals("LW-600P searched", found.get(0).get(LWPrintDiscoverPrinter.PRINTER_INFO_NAME));
    }
}
