/*
 * Searches for label printers over Bonjour, Wi-Fi Direct and Bluetooth, and reports each match to
 * one LWPrintDiscoverPrinterCallback as a map of strings keyed by the PRINTER_INFO_* names.
 * startDiscover starts background tasks. One task registers serviceListener on an NsdManager for
 * each configured service type and, when it finishes, starts a Wi-Fi Direct task. Another reports
 * bonded Bluetooth printers and then scans through a BroadcastReceiver. A Timer rebuilds the
 * Bonjour search every 8 seconds while no Bonjour printer has been reported, and the volatile
 * flags mStopDiscover and mRestarting let stopDiscover halt these threads and wait for a rebuild
 * in progress. Every callback call is made under lockObject, and stopDiscover clears the callback,
 * so setCallback has to be called again before a later search.
 */
package com.epson.lwprint.sdk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.epson.lwprint.sdk.nsd.NsdManager;
import com.epson.lwprint.sdk.nsd.service.ServiceEvent;
import com.epson.lwprint.sdk.nsd.service.ServiceListener;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Discovers Wi-Fi (Bonjour), Wi-Fi Direct and Bluetooth printers.
 */
public class LWPrintDiscoverPrinter {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Info name.
     */
    public static final String PRINTER_INFO_NAME = "name";

    /**
     * Info product.
     */
    public static final String PRINTER_INFO_PRODUCT = "product";

    /**
     * Info usb_MDL.
     */
    public static final String PRINTER_INFO_USBMDL = "usbmdl";

    /**
     * Info host.
     */
    public static final String PRINTER_INFO_HOST = "host";

    /**
     * Info port.
     */
    public static final String PRINTER_INFO_PORT = "port";

    /**
     * Info type.
     */
    public static final String PRINTER_INFO_TYPE = "type";

    /**
     * Info domain.
     */
    public static final String PRINTER_INFO_DOMAIN = "domain";

    /**
     * Info Serial Number.
     */
    public static final String PRINTER_INFO_SERIAL_NUMBER = "Serial Number";

    /**
     * Info Device Class.
     */
    public static final String PRINTER_INFO_DEVICE_CLASS = "Device Class";

    /**
     * Info Device Status.
     */
    public static final String PRINTER_INFO_DEVICE_STATUS = "Device Status";

    /**
     * Number of attempts startDiscoverWifi makes to get the WifiManager and the multicast lock
     * before it goes on without them.
     */
    private static final int RETRY_COUNT = 3;

    /**
     * Bluetooth class device major.
     * @see android.bluetooth.BluetoothClass.Device.Major#IMAGING
     */
    public static final int BLUETOOTHCLASS_DEVICE_MAJOR_IMAGING = 0x00000600;

    /**
     * Bluetooth class device (printer).
     */
    public static final int BLUETOOTHCLASS_DEVICE_PRINTER = 0x00000680;

    // Listener managed in this class.
    private LWPrintDiscoverPrinterCallback listener = null;

    // WifiManager
    private Context _context;
    /**
     * Set by enableMulticastOnWifi and read by DiscoverBonjourTask for the device's Wi-Fi IP
     * address; it stays set after the lock is released.
     */
    private WifiManager wifi;
    /**
     * Static, so one multicast lock is shared by all instances: enableMulticastOnWifi does nothing
     * while it is non-null, and disableMulticastOnWifi called on any instance releases it.
     */
    private static WifiManager.MulticastLock lock;
    /**
     * Created lazily by DiscoverBonjourTask with the current Wi-Fi address, and closed and set to
     * null by closeNsdManager, so each restart builds a new one.
     */
    private NsdManager dns;

    // Bonjour Service Type.
    private String[] types;

    // Bonjour Service Name.
    private String[] _models;

    /**
     * Filled by createAdapter and set to null by stopDiscover; the Bluetooth task,
     * getPairedDevices and doDiscovery all use it.
     */
    private BluetoothAdapter btAdapter;
    /**
     * Result of createAdapter, read by DiscoverBluetoothTask to tell a missing adapter apart from
     * a disabled one.
     */
    private boolean isBluetoothSupported;

    // Lock object for sync with listener.
    private Object lockObject = new Object();

    // Search for printers on a specific connection medium.
    // The value specified here is of type EnumSet <LWPrintDiscoverConnectionType> which is the argument of the constructor
    private EnumSet<LWPrintDiscoverConnectionType> _connectionType;

    // WifiDirectManager
    private LWPrintDiscoverPrinterWifiDirect mWifiDirectManager;

    // LWPrint
    private LWPrint lwprint;

    // Cache list.
    private List<String> mListCache;

    // Timer delay.
    private static final int TIMER_DELAY = 8000;

    // Timer period.
    private static final int TIMER_PERIOD = 8000;

    // Restart timeout.
    private static final int RESTART_TIMEOUT = 10000;

    // Timer.
    private Timer timer;

    // Byte the number of times the Service Notify is called.
    private int mNotifyCount;

    // Whether or not it is being re-sorted.
    private volatile boolean mRestarting;

    // Stop Discover executed Flag.
    private volatile boolean mStopDiscover;


    // Constructor.
    // If you do not pass an argument when using this SDK, a default Bonjour Service Name
    // has been defined internally to add support that will be added to Bonjour Service Type
    // if a product is added for something reason.
    public LWPrintDiscoverPrinter() {
        // Without explicit models, the built-in support list filters Bluetooth names, Wi-Fi Direct
        // models and Bonjour products. types is left null, so no Bonjour service type is searched.
        _models = new LWPrintProductInformation().getBonjourSupportModels();

        // Default value for connection type.
        this._connectionType = EnumSet.of(LWPrintDiscoverConnectionType.ConnectionTypeAll);
    }

    /**
     * Constructor.
     * @param types Bonjour Service Type.
     */
    public LWPrintDiscoverPrinter(List<String> types) {
        // Reuses the default models and the all-media connection type.
        this();
        // A null or empty list leaves types null, in which case no Bonjour listener is registered.
        if (types != null && types.size() > 0) {
            this.types = types.toArray(new String[types.size()]);
        }
    }

    /**
     * Constructor.
     * @param types           Bonjour Service Type.
     * @param models          Bonjour Service Name.
     * @param connectionType  The value specified here is of type EnumSet <LWPrintDiscoverConnectionType>
     *                        which is the argument of the constructor.
     */
    public LWPrintDiscoverPrinter(List<String> types, List<String> models,
                                  EnumSet<LWPrintDiscoverConnectionType> connectionType) {
        // Does not chain to the default constructor, so every field it needs is set here.
        if (types != null && types.size() > 0) {
            this.types = types.toArray(new String[types.size()]);
        }
        // A null or empty models list falls back to the built-in support list, the same as the
        // default constructor.
        if (models != null && models.size() > 0) {
            _models = models.toArray(new String[models.size()]);
        }
        else {
            _models = new LWPrintProductInformation().getBonjourSupportModels();
        }
        // Stored as given; startDiscover and startDiscoverWifi test it for ConnectionTypeAll,
        // ConnectionTypeNetwork and ConnectionTypeBluetooth.
        this._connectionType = connectionType;
    }

    /**
     * This method needs to be called prior to discovering printers.
     * @param callback the callback which will be notified when the printer has been found.
     */
    public void setCallback(LWPrintDiscoverPrinterCallback callback) {
        // Every notification path reads this field at call time, and stopDiscover sets it to null,
        // so a callback must be set again before each new search.
        listener = callback;
    }

    /**
     * Enable the multicast on Wi-Fi network.
     * Multicast DNS use the UDP protocol, it is necessary to enable the multicast to discover.
     * this method acquire MulticastLock, therefore it is necessary to call the
     * {@link #disableMulticastOnWifi()} method to release it.
     * @param context the android context.
     * {@link WifiManager#createMulticastLock(String)}
     * {@link WifiManager.MulticastLock#acquire()}
     * {@link #disableMulticastOnWifi()}
     */
    public void enableMulticastOnWifi(Context context) {
        // Does nothing when context is null or a lock already exists, so repeated calls, including
        // calls from other instances, keep a single acquisition.
        if (context!=null && lock == null) {
            wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if(wifi != null){
                lock = wifi.createMulticastLock("Print SDK");
                // With reference counting, each acquire needs a matching release; this code
                // acquires once per lock it creates, so the single release in
                // disableMulticastOnWifi balances it.
                lock.setReferenceCounted(true);
                lock.acquire();
            }
        }
    }

    /**
     * Disable the multicast on Wi-Fi network.
     * this method release MulticastLock which previously acquired.
     */
    public void disableMulticastOnWifi() {
        if (lock != null) {
            // isHeld guards the call so a lock that is no longer held is not released again.
            if (lock.isHeld()) lock.release();
            // Clearing the field lets the next enableMulticastOnWifi create and acquire a fresh
            // lock, which the timer restart path depends on.
            lock = null;
        }
    }

    /**
     * Start discover printers.
     * This method start to discover printers which satisfy the specified criteria on
     * Wi-Fi (Bonjour), Wi-Fi Direct and Bluetooth.
     * {@link #setCallback(LWPrintDiscoverPrinterCallback)}
     * {@link #enableMulticastOnWifi(Context)}
     * {@link #stopDiscover()}
     * {@link WifiManager#createMulticastLock(String)}
     * {@link WifiManager.MulticastLock#acquire()}
     * @param context the android context.
     */
    public void startDiscover(Context context) {
        LWPrintLogger.d(TAG, "startDiscover: starting...");

        // Kept for the background tasks, for the Wi-Fi Direct manager and LWPrint, and for
        // unregistering the Bluetooth receiver in stopDiscover.
        _context = context;

        // Both flags are reset so a stop from an earlier search does not cancel the tasks started
        // now.
        mRestarting = false;
        mStopDiscover = false;

        // Discover wi-fi printers and Wi-Fi Direct.
        startDiscoverWifi(true);

        // Discover bluetooth printers.
        boolean modeBluetooth = _connectionType.contains(LWPrintDiscoverConnectionType.ConnectionTypeAll) ||
          _connectionType.contains(LWPrintDiscoverConnectionType.ConnectionTypeBluetooth);
        // createAdapter runs on the calling thread; the task reads isBluetoothSupported from its
        // own thread after a one-second pause.
        if (modeBluetooth) {
            isBluetoothSupported = createAdapter();
            new DiscoverBluetoothTask().execute();
        }

        LWPrintLogger.d(TAG, "startDiscover: started");
    }

    /**
     * start discover Wi-Fi and Wi-Fi Direct 
     * @param wifiManagerCheckFlg true to discover Wi-Fi and Wi-Fi Direct and start the restart timer,
     *                            false to discover Bonjour only
     */
    private void startDiscoverWifi(boolean wifiManagerCheckFlg) {
        // Enable the multicast on Wi-Fi.
        for (int retry = 0; retry < RETRY_COUNT; retry++) {
            // A later attempt repeats the request only while the lock is still null. When context
            // is null, all three attempts do nothing and discovery continues without multicast.
            enableMulticastOnWifi(_context);
            if (wifi != null && lock != null) {
                LWPrintLogger.d(TAG, "startDiscoverWifi: MulticastLock acquire success");
                break;
            }
        }

        // Wi-Fi Direct is started only inside this branch, so a connection type that leaves out
        // the network also skips Wi-Fi Direct.
        boolean modeNetwork = _connectionType.contains(LWPrintDiscoverConnectionType.ConnectionTypeAll) ||
                _connectionType.contains(LWPrintDiscoverConnectionType.ConnectionTypeNetwork);
        if (modeNetwork) {
            // Counts Bonjour printers reported by serviceResolved since this start or restart; the
            // timer restarts Bonjour only while the count is zero.
            mNotifyCount = 0;

            // true on the first start from startDiscover, and false on a timer restart from
            // restartDiscoverWifi.
            if (wifiManagerCheckFlg){
                LWPrintLogger.d(TAG, "startDiscoverWifi: start discover Wi-Fi and Wi-Fi Direct");

                // Discover wi-fi printers.
                new DiscoverWifiTask().execute();
                // Cancels a timer left from an earlier startDiscover, so only one restart timer
                // runs per instance.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                TimerTask restartTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The timer thread itself runs restartDiscoverWifi. For a search started
                        // at 0 s that finds no printer, Bonjour is rebuilt at about 8 s, then
                        // again 8 s after each run. Once serviceResolved reports a printer, the
                        // count stays above zero and later ticks do nothing.
                        if (!mStopDiscover && mNotifyCount == 0){
                            // Set before the restart so stopDiscover, which waits while this is
                            // true, does not tear down state the restart is rebuilding.
                            // DiscoverBonjourTask or one of the stop checks clears it again.
                            mRestarting = true;
                            restartDiscoverWifi();
                        }
                    }
                };
                // Fixed-delay scheduling: the first run comes after TIMER_DELAY, and each later
                // run comes TIMER_PERIOD after the previous one.
                timer.schedule(restartTask, TIMER_DELAY, TIMER_PERIOD);

            } else {
                // A stop that arrived during the teardown ends the restart here and clears
                // mRestarting, which releases the wait loop in stopDiscover.
                if (mStopDiscover){
                    mRestarting = false;
                    return;
                }
                LWPrintLogger.d(TAG, "startDiscoverWifi: start discover Bonjour");

                // Discover wi-fi printers.
                new DiscoverBonjourTask().execute();
            }
        }
    }

    /**
     * restart discover Wi-Fi and Wi-Fi Direct
     */
    private void restartDiscoverWifi() {
        LWPrintLogger.d(TAG, "restartDiscoverWifi: restarting...");

        // Releases the multicast lock and closes dns, so startDiscoverWifi below must reacquire
        // the lock and DiscoverBonjourTask must build a new NsdManager.
        closeNsdManager();

        // Checked after the close because stopDiscover may already be waiting; clearing
        // mRestarting on this path lets that wait end at once instead of after RESTART_TIMEOUT.
        if (mStopDiscover){
            mRestarting = false;
            return;
        }

        /* Can not restart Wi-Fi Direct discovery */
        startDiscoverWifi(false);

        LWPrintLogger.d(TAG, "restartDiscoverWifi: restarted");
    }
    
    /**
     * Start AsyncTask, in ver 0-.
     * can use 3.0 or more APIs in, 
     * so as not to cause breakage by running the API of level restriction with class of the inner
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private <T> void executeAsyncTask( AsyncTask<T, ?, ?> task ) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            // 3.0 or more
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            // ver 0-
            task.execute();
        }
    }

    /**
     * Start AsyncTask, in ver 0-.
     * can use 3.0 or more APIs in,
     * so as not to cause breakage by running the API of level restriction with class of the inner
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private <T> void executeAsyncTask( AsyncTask<T, ?, ?> task, T... params ) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            // 3.0 or more
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }else{
            // ver 0-
            task.execute(params);
        }
    }

    /**
     * Discover Bonjour.
     */
    public class DiscoverBonjourTask extends AsyncTask<Object, Object, Object> {
        /**
         * Runs on an AsyncTask worker thread, both for the first start and for timer restarts;
         * setup failures are only logged and never reach the callback.
         */
        protected Object doInBackground(Object... params) {
            try {
                // Relies on wifi having been set by enableMulticastOnWifi; if it is null, the
                // exception is caught below and dns stays as it was.
                WifiInfo wifiinfo = wifi.getConnectionInfo();
                int intaddr = wifiinfo.getIpAddress();
                byte[] byteaddr = new byte[] { (byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff), (byte) (intaddr >> 16 & 0xff),
                        (byte) (intaddr >> 24 & 0xff) };
                InetAddress addr = InetAddress.getByAddress(byteaddr);


                // A stop that arrived meanwhile ends the task before any NsdManager is created,
                // and clearing mRestarting lets stopDiscover go on.
                if (mStopDiscover){
                    mRestarting = false;
                    return null;
                }
                LWPrintLogger.d("LWPrintDiscoverPrinter", "start discover Wi-Fi: IP address=" + Formatter.formatIpAddress(intaddr));

                // Creates a manager only if none exists; closeNsdManager is what resets dns to
                // null between runs.
                if (null == dns) {
                    dns = new NsdManager(addr);
                }
                LWPrintLogger.d("LWPrintDiscoverPrinter", "start discover Wi-Fi: Bonjour started");
            } catch (Exception e) {
                LWPrintLogger.w("LWPrintDiscoverPrinter", "", e);
            }

            // Configure the service type to look for printers.
            if (types != null) {
                // Each configured service type gets the same serviceListener; with types null,
                // nothing is registered and Bonjour finds no printers.
                for (int i=0; i<types.length; i++) {
                    if (null != dns) {
                        dns.addServiceListener(types[i], serviceListener);
                    }
                }
            }

            // Cleared on every path out of the task, including after an exception above, so the
            // wait in stopDiscover ends once the Bonjour search is set up.
            mRestarting = false;
            return null;
        }
    }

    /**
     * Discover Wi-Fi (Bonjour), then Wi-Fi Direct.
     */
    public class DiscoverWifiTask extends DiscoverBonjourTask {

        public DiscoverWifiTask() {
            super();
        }

        /**
         * onPostExecute runs on the main thread after the Bonjour setup finishes. Wi-Fi Direct
         * therefore starts after Bonjour on the first start, and timer restarts, which use
         * DiscoverBonjourTask directly, do not start it.
         */
        protected void onPostExecute(Object result) {
            new DiscoverWifiDirectTask().execute();
        }
    }

    /**
     * Discover Wi-Fi Direct.
     */
    public class DiscoverWifiDirectTask extends AsyncTask<Object, Object, Object> {

        protected Object doInBackground(Object... params) {
            try {
                // Waits one second before starting; an interrupt only shortens the wait.
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            //Start the Wi-Fi Direct.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The LWPrint instance is kept across searches and used by getDeviceInformation to
                // query each Wi-Fi Direct peer.
                if (lwprint == null) {
                    lwprint = new LWPrint(_context);
                }

                // A new empty cache for each search means peers reported in an earlier search are
                // reported again.
                if (mListCache != null) {
                    mListCache.clear();
                    mListCache = null;
                }
                mListCache = new ArrayList<String>();

                // Created once per search, since stopDiscover sets it to null; it is given this
                // instance along with the context.
                if (mWifiDirectManager == null) {
                    try {
                        mWifiDirectManager = new LWPrintDiscoverPrinterWifiDirect(_context, LWPrintDiscoverPrinter.this);
                    } catch (Exception e) {
                        LWPrintLogger.w("LWPrintDiscoverPrinter", "", e);
                        // If the manager cannot be created, Wi-Fi Direct is skipped for this
                        // search while the other media keep running.
                        return null;
                    }
                }
                // A stop that came during the wait ends the task here. The lock keeps stopDiscover
                // from passing over a manager that is about to start.
                synchronized (lockObject) {
                    if (mStopDiscover) {
                        return null;
                    }
                    mWifiDirectManager.startDiscover();
                }
                LWPrintLogger.d("LWPrintDiscoverPrinter", "start discover Wi-Fi Direct");
            }
            return null;
        }
    }

    /**
     * Discover Bluetooth.
     */
    public class DiscoverBluetoothTask extends AsyncTask<Object, Object, Object> {

        /**
         * Runs on a worker thread after a one-second pause; any exception is logged and ends only
         * the Bluetooth search.
         */
        protected Object doInBackground(Object... params) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            try {
                // Three outcomes are logged separately: no adapter, an adapter that is present but
                // disabled, and an enabled adapter, which is the only case that searches.
                if (!isBluetoothSupported) {
                    LWPrintLogger.d("LWPrintDiscoverPrinter", "Bluetooth is not available");
                } else if (btAdapter != null && btAdapter.isEnabled()) {
                    // Register the BroadcastReceiver
                    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                    // The receiver is registered for found devices and for the end of discovery
                    // before startDiscovery, so no ACTION_FOUND broadcast is missed.
                    _context.registerReceiver(receiver, filter);

                    filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    _context.registerReceiver(receiver, filter);

                    // Get a set of currently paired devices
                    getPairedDevices();

                    // Bonded printers are reported first by getPairedDevices; the scan then
                    // reports only unbonded ones through the receiver.
                    doDiscovery();
                    LWPrintLogger.d("LWPrintDiscoverPrinter", "start discover Bluetooth");
                } else {
                    LWPrintLogger.d("LWPrintDiscoverPrinter", "Bluetooth is not enabled");
                }
            } catch (Exception e) {
                LWPrintLogger.w("LWPrintDiscoverPrinter", "", e);
            }

            return null;
        }

    }

    /**
     * Create BluetoothAdapter.
     */
    private boolean createAdapter() {
        // Get the local Bluetooth adapter
        try {
            // getDefaultAdapter returns null on a device without Bluetooth; both that case and an
            // exception make the method return false.
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            LWPrintLogger.w(TAG, "Can not get default bluetooth adapter", e);
            return false;
        }

        // If the adapter is null, then Bluetooth is not supported
        if (btAdapter == null) {
            return false;
        }

        return true;
    }

    /**
     * Get a set of currently paired devices.
     */
    private void getPairedDevices() {
        // Get a set of currently paired devices
        try {
            // Bonded devices are reported without a scan. A device whose Bluetooth class is null
            // is only logged, and each reported device must also pass isSearchModelForBluetooth.
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

            // If there are paired devices, notify each matching printer
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    BluetoothClass bluetoothClass = device.getBluetoothClass();
                    String deviceClassName = "Unknown";
                    if (bluetoothClass != null) {
                        deviceClassName = getBTDeviceClass(bluetoothClass.getDeviceClass());
                    }

                    LWPrintLogger.d(TAG, "Bluetooth Bonded Devices: Device name=" + device.getName()
                            + ", MAC address=" + device.getAddress() + ", Device Class=" + deviceClassName);

                    if (bluetoothClass != null) {
                        if (listener != null) {
                            if (isSearchModelForBluetooth(device)) {
                                Map<String, String> printerInfo = makePrinterInfoFromBluetoothDevice(device);
                                synchronized (lockObject) {
                                    // Called on the Bluetooth task's worker thread, under
                                    // lockObject like every other callback call.
                                    listener.onFindPrinter(LWPrintDiscoverPrinter.this, printerInfo);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LWPrintLogger.w(TAG, "Can not get bonded devices", e);
        }
    }

    /**
     * True only for a device whose major class is imaging (0x600), whose device class is printer
     * (0x680), and whose non-empty name contains one of _models. If _models held "LW-600P", a
     * printer named "LW-600P_A1B2" would match, but a phone with the same name would not, because
     * its class differs.
     */
    private boolean isSearchModelForBluetooth(BluetoothDevice device) {
        boolean ret = false;
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        if (bluetoothClass != null){
            int majorDeviceClass = bluetoothClass.getMajorDeviceClass();
            int deviceClass = bluetoothClass.getDeviceClass();
            String deviceName = device.getName();
            if (majorDeviceClass == BLUETOOTHCLASS_DEVICE_MAJOR_IMAGING && deviceClass == BLUETOOTHCLASS_DEVICE_PRINTER && TextUtils.isEmpty(deviceName) == false) {
                for (int i=0; i<_models.length; i++) {
                    if (deviceName.indexOf(_models[i]) != -1) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Bluetooth device information conversion (Bluetooth Bonded Devices).
     */
    private Map<String, String> makePrinterInfoFromBluetoothDevice(BluetoothDevice device){
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        String deviceClassName = "Unknown";
        if (bluetoothClass != null) {
            deviceClassName = getBTDeviceClass(bluetoothClass.getDeviceClass());
        }

        Map<String, String> printerInfo = new HashMap<String, String>();
        // A null name becomes "Unknown" here, although both callers have already passed the device
        // through isSearchModelForBluetooth, which rejects empty names.
        printerInfo.put(PRINTER_INFO_NAME, (device.getName() == null ? "Unknown" : device.getName()));
        printerInfo.put(PRINTER_INFO_DOMAIN, "local.");
        printerInfo.put(PRINTER_INFO_TYPE, "_pdl-datastream._bluetooth.");

        // LW-600P is used when no support-model key occurs in the device name; otherwise the first
        // matching key in the map's iteration order supplies the model.
        String usbModel = "LW-600P";
        if (device.getName() != null){
            Map<String, String> models = new LWPrintProductInformation().getSupportModels();
            for (String model : models.keySet()) {
                if (device.getName().indexOf(model) != -1) {
                    usbModel = models.get(model);
                    break;
                }
            }
        }
        printerInfo.put(PRINTER_INFO_USBMDL, usbModel);

        // Product is set to the same model string. A Bluetooth entry has no host or port, and its
        // serial number field carries the MAC address.
        printerInfo.put(PRINTER_INFO_PRODUCT, usbModel);
        printerInfo.put(PRINTER_INFO_HOST, "");
        printerInfo.put(PRINTER_INFO_PORT, "");
        printerInfo.put(PRINTER_INFO_SERIAL_NUMBER, device.getAddress());
        printerInfo.put(PRINTER_INFO_DEVICE_CLASS, deviceClassName);
        printerInfo.put(PRINTER_INFO_DEVICE_STATUS, "");

        LWPrintLogger.d(LWPrintDiscoverPrinter.class.getSimpleName(), "makePrinterInfoFromBluetoothDevice: " + printerInfo.toString());

        return printerInfo;
    }

    /**
     * Bluetooth dvice class.
     */
    private String getBTDeviceClass(int device) {
        // Any value not listed, including imaging classes other than the 0x680 printer class, maps
        // to "UNKNOWN"; callers use "Unknown" only when the device has no Bluetooth class at all.
        String ret = "UNKNOWN";
        switch (device) {
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                ret = "AUDIO_VIDEO_CAMCORDER";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                ret = "AUDIO_VIDEO_CAR_AUDIO";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                ret = "AUDIO_VIDEO_HANDSFREE";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                ret = "AUDIO_VIDEO_HEADPHONES";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                ret = "AUDIO_VIDEO_HIFI_AUDIO";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                ret = "AUDIO_VIDEO_LOUDSPEAKER";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                ret = "AUDIO_VIDEO_MICROPHONE";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                ret = "AUDIO_VIDEO_PORTABLE_AUDIO";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
                ret = "AUDIO_VIDEO_SET_TOP_BOX";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
                ret = "AUDIO_VIDEO_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VCR:
                ret = "AUDIO_VIDEO_VCR";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
                ret = "AUDIO_VIDEO_VIDEO_CAMERA";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                ret = "AUDIO_VIDEO_VIDEO_CONFERENCING";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
                ret = "AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
                ret = "AUDIO_VIDEO_VIDEO_GAMING_TOY";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
                ret = "AUDIO_VIDEO_VIDEO_MONITOR";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                ret = "AUDIO_VIDEO_WEARABLE_HEADSET";
                break;
            case BluetoothClass.Device.COMPUTER_DESKTOP:
                ret = "COMPUTER_DESKTOP";
                break;
            case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
                ret = "COMPUTER_HANDHELD_PC_PDA";
                break;
            case BluetoothClass.Device.COMPUTER_LAPTOP:
                ret = "COMPUTER_LAPTOP";
                break;
            case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
                ret = "COMPUTER_PALM_SIZE_PC_PDA";
                break;
            case BluetoothClass.Device.COMPUTER_SERVER:
                ret = "COMPUTER_SERVER";
                break;
            case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
                ret = "COMPUTER_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.COMPUTER_WEARABLE:
                ret = "COMPUTER_WEARABLE";
                break;
            case BluetoothClass.Device.HEALTH_BLOOD_PRESSURE:
                ret = "HEALTH_BLOOD_PRESSURE";
                break;
            case BluetoothClass.Device.HEALTH_DATA_DISPLAY:
                ret = "HEALTH_DATA_DISPLAY";
                break;
            case BluetoothClass.Device.HEALTH_GLUCOSE:
                ret = "HEALTH_GLUCOSE";
                break;
            case BluetoothClass.Device.HEALTH_PULSE_OXIMETER:
                ret = "HEALTH_PULSE_OXIMETER";
                break;
            case BluetoothClass.Device.HEALTH_PULSE_RATE:
                ret = "HEALTH_PULSE_RATE";
                break;
            case BluetoothClass.Device.HEALTH_THERMOMETER:
                ret = "HEALTH_THERMOMETER";
                break;
            case BluetoothClass.Device.HEALTH_UNCATEGORIZED:
                ret = "HEALTH_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.HEALTH_WEIGHING:
                ret = "HEALTH_WEIGHING";
                break;
            case BluetoothClass.Device.PHONE_CELLULAR:
                ret = "PHONE_CELLULAR";
                break;
            case BluetoothClass.Device.PHONE_CORDLESS:
                ret = "PHONE_CORDLESS";
                break;
            case BluetoothClass.Device.PHONE_ISDN:
                ret = "PHONE_ISDN";
                break;
            case BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY:
                ret = "PHONE_MODEM_OR_GATEWAY";
                break;
            case BluetoothClass.Device.PHONE_SMART:
                ret = "PHONE_SMART";
                break;
            case BluetoothClass.Device.PHONE_UNCATEGORIZED:
                ret = "PHONE_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.TOY_CONTROLLER:
                ret = "TOY_CONTROLLER";
                break;
            case BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE:
                ret = "TOY_DOLL_ACTION_FIGURE";
                break;
            case BluetoothClass.Device.TOY_GAME:
                ret = "TOY_GAME";
                break;
            case BluetoothClass.Device.TOY_ROBOT:
                ret = "TOY_ROBOT";
                break;
            case BluetoothClass.Device.TOY_UNCATEGORIZED:
                ret = "TOY_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.TOY_VEHICLE:
                ret = "TOY_VEHICLE";
                break;
            case BluetoothClass.Device.WEARABLE_GLASSES:
                ret = "WEARABLE_GLASSES";
                break;
            case BluetoothClass.Device.WEARABLE_HELMET:
                ret = "WEARABLE_HELMET";
                break;
            case BluetoothClass.Device.WEARABLE_JACKET:
                ret = "WEARABLE_JACKET";
                break;
            case BluetoothClass.Device.WEARABLE_PAGER:
                ret = "WEARABLE_PAGER";
                break;
            case BluetoothClass.Device.WEARABLE_UNCATEGORIZED:
                ret = "WEARABLE_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
                ret = "WEARABLE_WRIST_WATCH";
                break;
            // Uses this class's printer constant, the same value isSearchModelForBluetooth
            // requires.
            case BLUETOOTHCLASS_DEVICE_PRINTER:
                ret = "PRINTER";
                break;
        }
        return ret;
    }

    /**
     * Start device discover with the BluetoothAdapter.
     */
    private void doDiscovery() {
        try {
            // Cancelling a scan already in progress makes startDiscovery begin a new one for this
            // search instead of continuing an earlier one.
            if (btAdapter.isDiscovering()) {
                // Bluetooth is already in modo discovery mode, we cancel to restart it again.
                btAdapter.cancelDiscovery();
            }
            btAdapter.startDiscovery();
        } catch (Exception e) {
            // A failure here is only logged; bonded printers already reported stay reported.
            LWPrintLogger.w(TAG, "Can not start discovery", e);
        }
    }

    // The BroadcastReceiver
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Runs on the main thread for each broadcast this receiver was registered for.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device...
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices were already reported by getPairedDevices, so they are skipped
                // here to avoid reporting the same printer twice.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    BluetoothClass bluetoothClass = device.getBluetoothClass();
                    String deviceClassName = "Unknown";
                    if (bluetoothClass != null) {
                        deviceClassName = getBTDeviceClass(bluetoothClass.getDeviceClass());
                    }

                    LWPrintLogger.d(TAG, "BluetoothDevice.ACTION_FOUND: Device name=" + device.getName()
                            + ", MAC address=" + device.getAddress() + ", Device Class=" + deviceClassName);

                    if (bluetoothClass != null) {
                        if (listener != null) {
                            if (isSearchModelForBluetooth(device)) {
                                Map<String, String> printerInfo = makePrinterInfoFromBluetoothDevice(device);
                                synchronized (lockObject) {
                                    listener.onFindPrinter(LWPrintDiscoverPrinter.this, printerInfo);
                                }
                            }
                        }
                    }
                }
            }
            // When discovery is finished
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery is not restarted when it finishes; a new scan happens only on the next
                // startDiscover.
                LWPrintLogger.d(TAG, "BluetoothDevice.ACTION_DISCOVERY_FINISHED");
            }
        }
    };

    /**
     * Matches when some _models entry contains modelName, the reverse direction of the Bluetooth
     * check, which looks for a model inside the device name. With an entry "LW-1000P", a model
     * name "LW-1000P" or "1000P" matches; a null or empty name never does.
     */
    private boolean isSearchModelForWifiDirect(String modelName) {
        boolean ret = false;
        if (TextUtils.isEmpty(modelName) == false) {
            for (int i=0; i<_models.length; i++) {
                if (_models[i].indexOf(modelName) != -1) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Synchronized on this instance, so concurrent peer events query lwprint one at a time; it
     * returns null until the Wi-Fi Direct task has created lwprint.
     */
    private synchronized Map<String, String> getDeviceInformation(Map<String, String> printerInfo) {
        Map<String, String> deviceInfo = null;
        if (lwprint != null) {
            lwprint.setPrinterInformation(printerInfo);
            deviceInfo = lwprint.getDeviceInformation();
        }
        return deviceInfo;
    }

    /**
     * Wi-Fi Direct add peers device.
     * 
     * @param deviceName       Device Name.
     * @param ipAddress        IP Address.
     * @param deviceAddress    MAC Address.
     * @param primaryDeviceType Device Type.
     * @param status           Device Status.
     */
    protected void addPeersDevice(String deviceName, String ipAddress, String deviceAddress, String primaryDeviceType, int status) {
        LWPrintLogger.d(TAG, "Wi-Fi Direct: add peers device - Device name=" + deviceName + ", IP address=" + ipAddress
                + ", MAC address=" + deviceAddress + ", Device Type=" + primaryDeviceType + ", Device Status=" + status);

        // Peers already reported in this search are skipped by MAC address. A peer is cached only
        // after it passes the model check and is reported, so a rejected peer is queried again on
        // its next event.
        if (mListCache.contains(deviceAddress) == false) {
            Map<String, String> printerInfo = makePrinterInfoFromWifiP2pDevice(deviceName, ipAddress, deviceAddress, primaryDeviceType, status);

            // The device is queried with the map built from the peer data; a null answer means
            // nothing is reported.
            Map<String, String> deviceInfo = getDeviceInformation(printerInfo);

            if (deviceInfo != null) {

                // The device's "usbmdl" value, when non-empty, replaces the model guessed from the
                // peer name.
                String modelName = deviceInfo.get("usbmdl");

                if (listener != null) {
                    if (isSearchModelForWifiDirect(modelName)) {
                        if (!TextUtils.isEmpty(modelName)) {
                            printerInfo.put(PRINTER_INFO_USBMDL, modelName);
                        }

                        // Reporting and caching happen together under lockObject, so the Wi-Fi
                        // Direct teardown in stopDiscover cannot run between them.
                        synchronized (lockObject) {
                            LWPrintLogger.d(TAG, "Wi-Fi Direct: notify found printer - " + deviceName + "/" + deviceAddress);
                            listener.onFindPrinter(LWPrintDiscoverPrinter.this, printerInfo);
                            mListCache.add(deviceAddress);
                        }
                    }
                }
            }
        }
    }

    /**
     * Wi-Fi Direct remove peers device.
     * 
     * @param deviceName       Device Name.
     * @param ipAddress        IP Address.
     * @param deviceAddress    MAC Address.
     * @param primaryDeviceType Device Type.
     * @param status           Device Status.
     */
    protected void removePeersDevice(String deviceName, String ipAddress, String deviceAddress, String primaryDeviceType, int status) {
        LWPrintLogger.d(TAG, "Wi-Fi Direct: remove peers device - Device name=" + deviceName + ", IP address=" + ipAddress
                + ", MAC address=" + deviceAddress + ", Device Type=" + primaryDeviceType + ", Device Status=" + status);

        // Only peers reported by addPeersDevice in this search can be removed. Each is dropped
        // from the cache after onRemovePrinter, so a later add reports it again.
        if (mListCache.contains(deviceAddress)) {
            Map<String, String> printerInfo = makePrinterInfoFromWifiP2pDevice(deviceName, ipAddress, deviceAddress, primaryDeviceType, status);

            // The same device query and model check as in addPeersDevice apply; if either fails,
            // the peer stays cached and no removal is reported.
            Map<String, String> deviceInfo = getDeviceInformation(printerInfo);

            if (deviceInfo != null) {

                String modelName = deviceInfo.get("usbmdl");

                if (listener != null) {
                    if (isSearchModelForWifiDirect(modelName)) {
                        if (!TextUtils.isEmpty(modelName)) {
                            printerInfo.put(PRINTER_INFO_USBMDL, modelName);
                        }

                        synchronized (lockObject) {
                            LWPrintLogger.d(TAG, "Wi-Fi Direct: notify remove printer - " + deviceName + "/" + deviceAddress);
                            listener.onRemovePrinter(LWPrintDiscoverPrinter.this, printerInfo);
                            mListCache.remove(deviceAddress);
                        }
                    }
                }
            }
        }
    }

    /**
     * Wi-Fi Direct device information conversion.
     * 
     * @param deviceName       Device Name.
     * @param ipAddress        IP Address.
     * @param deviceAddress    MAC Address.
     * @param primaryDeviceType Device Type.
     * @param status           Device Status.
     */
    private Map<String, String> makePrinterInfoFromWifiP2pDevice(String deviceName, String ipAddress, String deviceAddress, String primaryDeviceType, int status){
        Map<String, String> printerInfo = new HashMap<String, String>();
        printerInfo.put(PRINTER_INFO_NAME, (deviceName == null ? "Unknown" : deviceName));
        printerInfo.put(PRINTER_INFO_DOMAIN, "local.");
        printerInfo.put(PRINTER_INFO_TYPE, "_pdl-datastream._wifidirect.");

        // LW-1000P is the fallback when no support-model key occurs in the peer name.
        String usbModel = "LW-1000P";
        if (deviceName != null){
            Map<String, String> models = new LWPrintProductInformation().getSupportModels();
            for (String model : models.keySet()) {
                if (deviceName.indexOf(model) != -1) {
                    usbModel = models.get(model);
                    break;
                }
            }
        }
        printerInfo.put(PRINTER_INFO_USBMDL, usbModel);

        // Unlike the Bluetooth map, product is the raw peer name, which can be null, and host
        // carries the peer's IP address.
        printerInfo.put(PRINTER_INFO_PRODUCT, deviceName);
        printerInfo.put(PRINTER_INFO_HOST, ipAddress);
        printerInfo.put(PRINTER_INFO_PORT, "");
        printerInfo.put(PRINTER_INFO_SERIAL_NUMBER, deviceAddress);
        printerInfo.put(PRINTER_INFO_DEVICE_CLASS, primaryDeviceType);
        // The integer status is stored as its decimal string, so 3 becomes "3".
        printerInfo.put(PRINTER_INFO_DEVICE_STATUS, String.valueOf(status));

        LWPrintLogger.d(LWPrintDiscoverPrinter.class.getSimpleName(), "makePrinterInfoFromWifiP2pDevice: " + printerInfo.toString());

        return printerInfo;
    }

    /**
     * Stop discover printers.
     * This method stop to discover printers.
     * {@link #setCallback(LWPrintDiscoverPrinterCallback)}
     * {@link #enableMulticastOnWifi(Context)}
     * {@link #startDiscover(Context)}
     * {@link WifiManager.MulticastLock#release()}
     */
    public void stopDiscover() {
        LWPrintLogger.d(TAG, "stopDiscover is called - restarting=" + mRestarting);

        // Set first, so the timer task, the Bonjour task and the Wi-Fi Direct task all see the
        // stop from this point on.
        mStopDiscover = true;

        // Cancelling the timer prevents new restarts; a restart already running is waited for
        // below.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        long start = System.currentTimeMillis();
        // Polls every 100 ms for a restart to finish and gives up after RESTART_TIMEOUT of 10000
        // ms, about 100 polls, then continues in either case.
        while (mRestarting && (System.currentTimeMillis() - start) <= RESTART_TIMEOUT) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }

        LWPrintLogger.d(TAG, "stopDiscover: stopping...");

        // Cleared before the teardown, so any serviceRemoved, Bluetooth or peer event after this
        // point finds no callback.
        listener = null;

        //Stop the Wi-Fi Direct.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Taken under lockObject so it cannot run between the Wi-Fi Direct task's stop check
            // and its startDiscover call.
            synchronized (lockObject) {
                if (mWifiDirectManager != null) {
                    mWifiDirectManager.stopDiscover();
                    mWifiDirectManager = null;
                }
            }
        }

        //Stop the Bluetooth.
        try {
            if (btAdapter != null) {
                if (btAdapter.isDiscovering()) {
                    btAdapter.cancelDiscovery();
                }
                // Nulling the adapter makes the next startDiscover fetch it again through
                // createAdapter.
                btAdapter = null;
            }
        } catch (Exception e) {
        } finally {
            try {
                // Runs even if the Bluetooth stop failed. The exception is ignored because the
                // receiver was never registered when Bluetooth was off, unsupported or not
                // selected.
                _context.unregisterReceiver(receiver);
            } catch (Exception e1) {
            }
        }

        // closeNsdManager runs on a worker thread, so stopDiscover returns without waiting for dns
        // to close; the log in onPostExecute marks when it has closed.
        new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {
                closeNsdManager();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                LWPrintLogger.d("LWPrintDiscoverPrinter", "stopDiscover: NsdManager closed");
            }
        }.execute();

        LWPrintLogger.d(TAG, "stopDiscover: stopped");
    }

    /**
     * release
     */
    private void closeNsdManager() {
        // Disable the multicast on Wi-Fi.
        disableMulticastOnWifi();

        //Stop the Wi-Fi mDNS/DNS-SD discover.
        if (dns != null) {
            // Cancel the service discovery.
            if (types != null) {
                // Each listener registered in DiscoverBonjourTask is removed before all services
                // are unregistered and the manager is closed.
                for (int i=0; i<types.length; i++) {
                    dns.removeServiceListener(types[i], serviceListener);
                }
            }
            dns.unregisterAllServices();
            dns.close();
            // Null lets the next DiscoverBonjourTask create a new manager.
            dns = null;
        }
    }

    /**
     * Requires the TXT product value to equal an _models entry exactly, unlike the substring
     * checks used for Bluetooth and Wi-Fi Direct; with _models null, every product passes.
     */
    private boolean isSearchModel(String name) {
        boolean ret = false;
        if (_models != null) {
            if (Arrays.asList(_models).contains(name)) {
                ret = true;
            }
        }
        else {
            ret = true;
        }
        return ret;
    }

    /**
     * One listener object serves every service type, so closeNsdManager removes this same object
     * for each type.
     */
    private ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void serviceAdded(ServiceEvent ev) {
            LWPrintLogger.d("LWPrintDiscoverPrinter","Service Added: name:"+ev.getName()+" type:"+ev.getType());

            // Get or update service information.
            if (null != dns) {
                // No printer is reported here; the callback is called only from serviceResolved
                // and serviceRemoved.
                dns.requestServiceInfo(ev.getType(), ev.getName(), 1);
            }
        }

        @Override
        public void serviceRemoved(ServiceEvent ev) {

            String host = null;
            // The first address, if any, becomes the host; with none, host stays null in the map.
            InetAddress[] hosts = ev.getInfo().getInetAddresses();
            if (hosts != null && hosts.length > 0) host = hosts[0].getHostAddress();

            String productName = "";
            String usbMDL = "";
            // A parse failure, such as null TXT data, leaves both fields as empty strings.
            try{
                productName = parseServiceInfo(ev.getInfo().getTextBytes(), LWPrintDiscoverPrinter.PRINTER_INFO_PRODUCT);
                usbMDL = parseServiceInfo(ev.getInfo().getTextBytes(), "usb_MDL");
            }catch (Exception e){}

            LWPrintLogger.d("LWPrintDiscoverPrinter","Service Removed:"+" name:"+ev.getInfo().getName()+" host:"+host+" port:"+ev.getInfo().getPort()+" type:"+ev.getInfo().getType()+" domain:"+ev.getInfo().getDomain()
                    +" " + LWPrintDiscoverPrinter.PRINTER_INFO_PRODUCT + ":" + productName
                    +" usb_MDL:" + usbMDL);

            // Read once, so a stopDiscover on another thread cannot clear it between check and call.
            LWPrintDiscoverPrinterCallback callback = listener;
            // Removals are reported without the model filter that serviceResolved applies, so the
            // callback can receive removals for services it never saw found.
            if(null != callback){
                Map<String, String> map = new HashMap<String, String>();
                map.put(LWPrintDiscoverPrinter.PRINTER_INFO_NAME, ev.getInfo().getName());
                map.put(LWPrintDiscoverPrinter.PRINTER_INFO_PRODUCT, productName);
                map.put(LWPrintDiscoverPrinter.PRINTER_INFO_USBMDL, usbMDL);
                map.put(LWPrintDiscoverPrinter.PRINTER_INFO_HOST, host);
                map.put(LWPrintDiscoverPrinter.PRINTER_INFO_PORT, String.valueOf(ev.getInfo().getPort()));
                map.put(LWPrintDiscoverPrinter.PRINTER_INFO_TYPE, ev.getInfo().getType());
                map.put(LWPrintDiscoverPrinter.PRINTER_INFO_DOMAIN, ev.getInfo().getDomain());
                map.put(LWPrintDiscoverPrinter.PRINTER_INFO_SERIAL_NUMBER, "");
                map.put(LWPrintDiscoverPrinter.PRINTER_INFO_DEVICE_CLASS, "");
                map.put(LWPrintDiscoverPrinter.PRINTER_INFO_DEVICE_STATUS, "");

                // Also adds an entry keyed by the service name with a null value, alongside the
                // standard keys.
                map.put(ev.getName(),null);

                synchronized (lockObject) {
                    callback.onRemovePrinter(LWPrintDiscoverPrinter.this, map);
                }
            }
        }

        @Override
        public void serviceResolved(ServiceEvent ev) {

            // Host, product and usb_MDL are taken the same way as in serviceRemoved.
            String host = null;
            InetAddress[] hosts = ev.getInfo().getInetAddresses();
            if (hosts != null && hosts.length > 0) host = hosts[0].getHostAddress();

            String productName = "";
            String usbMDL = "";
            try{
                productName = parseServiceInfo(ev.getInfo().getTextBytes(), LWPrintDiscoverPrinter.PRINTER_INFO_PRODUCT);
                usbMDL = parseServiceInfo(ev.getInfo().getTextBytes(), "usb_MDL");
            }catch (Exception e){}

            LWPrintLogger.d("LWPrintDiscoverPrinter","Service Resolved:"+" name:"+ev.getInfo().getName()+" host:"+host+" port:"+ev.getInfo().getPort()+" type:"+ev.getInfo().getType()+" domain:"+ev.getInfo().getDomain()
                            +" " + LWPrintDiscoverPrinter.PRINTER_INFO_PRODUCT + ":" + productName
                            +" usb_MDL:" + usbMDL);

            // Read once, so a stopDiscover on another thread cannot clear it between check and call.
            LWPrintDiscoverPrinterCallback callback = listener;
            if(null != callback){

                // Only products listed in _models are reported and counted; others are only logged
                // above.
                if (isSearchModel(productName)) {

                    Map<String, String> map = new HashMap<String, String>();
                    map.put(LWPrintDiscoverPrinter.PRINTER_INFO_NAME, ev.getInfo().getName());
                    map.put(LWPrintDiscoverPrinter.PRINTER_INFO_PRODUCT, productName);
                    map.put(LWPrintDiscoverPrinter.PRINTER_INFO_USBMDL, usbMDL);
                    map.put(LWPrintDiscoverPrinter.PRINTER_INFO_HOST, host);
                    map.put(LWPrintDiscoverPrinter.PRINTER_INFO_PORT, String.valueOf(ev.getInfo().getPort()));
                    map.put(LWPrintDiscoverPrinter.PRINTER_INFO_TYPE, ev.getInfo().getType());
                    map.put(LWPrintDiscoverPrinter.PRINTER_INFO_DOMAIN, ev.getInfo().getDomain());
                    map.put(LWPrintDiscoverPrinter.PRINTER_INFO_SERIAL_NUMBER, "");
                    map.put(LWPrintDiscoverPrinter.PRINTER_INFO_DEVICE_CLASS, "");
                    map.put(LWPrintDiscoverPrinter.PRINTER_INFO_DEVICE_STATUS, "");

                    synchronized (lockObject) {
                        callback.onFindPrinter(LWPrintDiscoverPrinter.this, map);
                        // Counted inside the lock together with the report; any nonzero count
                        // makes the restart timer leave the Bonjour search alone.
                        mNotifyCount++;
                    }
                }
            }
        }

        // Parses DNS-SD TXT record data (length-prefixed key=value entries) and returns the value for targetKey.
        private String parseServiceInfo(byte[] data, String targetKey){
            // Parses DNS-SD TXT record data, where each entry is one length byte followed by that
            // many bytes of "key=value". For example, the bytes 05 'k' '=' 'v' 'a' 'l' give key
            // "k" and value "val", and the cursor moves 1 + 5 = 6 bytes to the next entry. Entries
            // without '=' are skipped, and a repeated key keeps its last value. Empty data or a
            // missing key gives "". Each entry is decoded from its own bytes, so a multi-byte
            // character does not shift the entries after it.
            String targetValue = "";
            HashMap<String, String> map = new HashMap<String, String>();
            int i = 0;
            while (i < data.length){
                // Masking turns the signed byte into 0 to 255, so a length byte of 0xC8 reads as
                // 200, not -56.
                int num = data[i] & 0xff;
                // Decoded with the platform default charset.
                String s = new String(data, i+1, num);

                String key = "";
                String value = "";
                int index = s.indexOf("=");
                if (index != -1){
                    // The split is at the first "=", so "a=b=c" gives key "a" and value "b=c".
                    key = s.substring(0,index);
                    value = s.substring(index+1);
                    map.put(key, value);
                }

                // Skips the entry's bytes plus its length byte.
                i += num;
                i++;
            }

            if(map.containsKey(targetKey)){
                targetValue = map.get(targetKey);
            }
            return targetValue;
        }

    };
}
