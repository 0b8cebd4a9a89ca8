package com.epson.lwprint.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DiscoverPrinterTest {

    private static final String TYPE = "_pdl-datastream._tcp.local.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Map<String, String>> found = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> removed = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private LWPrintDiscoverPrinter discover;

    @Before
    public void setUp() throws Exception {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    @After
    public void tearDown() {
        if (discover != null) discover.stopDiscover();
    }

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

    // Idles the main looper until the condition holds, for at most 10 s.
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Callable<Boolean> foundSize(final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return found.size() >= n;
            }
        };
    }

    private static ServiceInfo printerService(String name, String product, String model) {
        Map<String, String> txt = new HashMap<String, String>();
        txt.put("product", product);
        txt.put("usb_MDL", model);
        return ServiceInfo.create(TYPE, name, 9100, 0, 0, txt);
    }

    @Test
    public void networkPrinterIsFoundAndRemoved() throws Exception {
        JmDNS printer = JmDNS.create(InetAddress.getByName("127.0.0.1"));
        try {
            start(null, LWPrintDiscoverConnectionType.ConnectionTypeNetwork);
            ServiceInfo service = printerService("label printer", "LW-C410", "LW-C410");
            printer.registerService(service);
            await(foundSize(1));
            Map<String, String> p = found.get(0);
            assertEquals("label printer", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_NAME));
            assertEquals("LW-C410", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_PRODUCT));
            assertEquals("LW-C410", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_USBMDL));
            assertEquals("127.0.0.1", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_HOST));
            assertEquals("9100", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_PORT));
            assertEquals(TYPE, p.get(LWPrintDiscoverPrinter.PRINTER_INFO_TYPE));
            assertEquals("local", p.get(LWPrintDiscoverPrinter.PRINTER_INFO_DOMAIN));

            printer.unregisterService(service);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return removed.size() > 0;
                }
            });
            assertEquals("label printer", removed.get(0).get(LWPrintDiscoverPrinter.PRINTER_INFO_NAME));
        } finally {
            printer.close();
        }
    }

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
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(
                bluetoothDevice("00:11:22:33:44:55", "LW-600P bonded", 0x680, BluetoothDevice.BOND_BONDED)));
        start(null, LWPrintDiscoverConnectionType.ConnectionTypeBluetooth);
        await(foundSize(1));
        assertEquals("00:11:22:33:44:55", found.get(0).get(LWPrintDiscoverPrinter.PRINTER_INFO_SERIAL_NUMBER));
        assertEquals("LW-600P", found.get(0).get(LWPrintDiscoverPrinter.PRINTER_INFO_USBMDL));

        // Discovery finds a headset and one more printer; only the printer is reported.
        for (BluetoothDevice d : Arrays.asList(
                bluetoothDevice("00:11:22:33:44:66", "LW-600P headset", 0x418, BluetoothDevice.BOND_NONE),
                bluetoothDevice("00:11:22:33:44:77", "LW-C410 found", 0x680, BluetoothDevice.BOND_NONE))) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, found.size());
        Map<String, String> p = found.get(1);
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
                bluetoothDevice("00:11:22:33:44:55", "LW-600P searched", 0x680, BluetoothDevice.BOND_BONDED),
                bluetoothDevice("00:11:22:33:44:66", "LW-C410 other", 0x680, BluetoothDevice.BOND_BONDED))));
        start(Arrays.asList("LW-600P"), LWPrintDiscoverConnectionType.ConnectionTypeBluetooth);
        // Discovery starts once every bonded device was looked at.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.isDiscovering();
            }
        });
        assertEquals(1, found.size());
        assertEquals("LW-600P searched", found.get(0).get(LWPrintDiscoverPrinter.PRINTER_INFO_NAME));
    }
}
