/*
 * Drives a label printer from a host app: it builds a connection from a printer-information map,
 * checks and fills in print parameters, and runs printing or tape feeding on an AsyncTask
 * background thread. A print job goes through executePrint: a status check before printing,
 * exclusive access, opening the connection, a printer reset, job and page environment commands,
 * banded raster data for each copy and page, then a print-end wait and the shared cleanup in
 * done(). Each status reply is kept in _LWStatus and turned into an operation mode by
 * CommandFilter. Results reach the caller as delegate callbacks queued on a single-thread
 * executor. A suspended job blocks until cancelPrint or resumeOfPrint is called, and page counters
 * let a resumed job restart at the right copy and page. setPrinterInformation must run before
 * doPrint, doTapeFeed or fetchPrinterStatus, because those use the connection and access manager
 * it creates.
 */
package com.epson.lwprint.sdk.android.androidcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;

import com.epson.lwprint.sdk.LWPrint;
import com.epson.lwprint.sdk.LWPrintBitmapBinarizer;
import com.epson.lwprint.sdk.LWPrintCallback;
import com.epson.lwprint.sdk.LWPrintDraw;
import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.LWPrintModelNumber;
import com.epson.lwprint.sdk.LWPrintObjectType;
import com.epson.lwprint.sdk.LWPrintPrintingPhase;
import com.epson.lwprint.sdk.LWPrintProductInformation;
import com.epson.lwprint.sdk.LWPrintTapeWidthCallback;
import com.epson.lwprint.sdk.core.command.CommandFilter;
import com.epson.lwprint.sdk.core.command.DemandOperation;
import com.epson.lwprint.sdk.core.command.DevicePhase;
import com.epson.lwprint.sdk.core.command.OperationMode;
import com.epson.lwprint.sdk.core.command.PrintCoreDeviceStatus;
import com.epson.lwprint.sdk.core.command.PrintCoreErrorStatus;
import com.epson.lwprint.sdk.core.command.PrintCoreModelNumber;
import com.epson.lwprint.sdk.core.command.PrintCoreStatus;
import com.epson.lwprint.sdk.core.command.PrintCoreTapeWidth;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Public calls such as cancelPrint and resumeOfPrint run on the caller's thread while the
 * background task polls the same fields. Only _cancelRequest and _jobProgress are volatile. The
 * pair of page counters is guarded by lock.
 */
public class PrintController {
    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Number of rows sent in each raster band in executePrint; it is also the buffer size for
     * environment commands. For example, a page 2500 rows long is sent as bands of 1024, 1024 and
     * 452 rows.
     */
    public static final int PRINT_CONTROLLER_BANDING_SIZE = 1024;

    /**
     * Fixed command sent in the "Print End check" step after the last band, unless a cancel was
     * requested.
     */
    private static final byte[] OPERATION_SEND_PRINT_END = {0x1b, 0x7b, 0x03, 0x40, 0x40, 0x7d};
    /**
     * Fixed command that doTapeFeed sends when its mode is non-zero, logged as a tape cut.
     */
    private static final byte[] OPERATION_SEND_AND_CUT = {0x1b, 0x7b, 0x04, 0x2b, 0x01, 0x2c, 0x7d};
    /**
     * Fixed command that doTapeFeed sends when its mode is 0, logged as a tape feed.
     */
    private static final byte[] OPERATION_SEND = {0x1b, 0x7b, 0x04, 0x2b, 0x00, 0x2B, 0x7d};

    /**
     * Keys of the status map returned by the access manager. This class reads ST, ER, TW, TR, IR,
     * TO, PP and ER2 itself; the other keys are public so callers can read them from
     * fetchPrinterStatus results.
     */
    public static final String LabelWriterStatusKeyStatus = "ST";
    public static final String LabelWriterStatusKeyError = "ER";
    public static final String LabelWriterStatusKeyTapeWidth = "TW";
    public static final String LabelWriterStatusKeyTapeKind = "TR";
    public static final String LabelWriterStatusKeyErrorDetail = "EI";
    public static final String LabelWriterStatusKeyTapeOption = "TO";
    public static final String LabelWriterStatusKeyInkRibbon = "IR";
    public static final String LabelWriterStatusKeyRibbonRest = "RR";
    public static final String LabelWriterStatusKeyErrorDetail2 = "EJ";
    public static final String LabelWriterStatusKeyPrintPage = "PP";
    public static final String LabelWriterStatusKeyErrorRemain = "ER2";
    public static final String LabelWriterStatusKeyErrorDetailRemain = "EI2";
    public static final String LabelWriterStatusKeyErrorDetail2Remain = "EJ2";
    /**
     * This key never comes from the device reply. The class stores the OperationMode value from
     * CommandFilter under it, or a negative code from printerStatusAccess, and
     * getDeviceErrorFromStatus and isResumeJobStatus read it back.
     */
    public static final String LabelWriterStatusKeyOperationStatus = "Operation";
    public static final String LabelWriterStatusKeyTapeColor = "TC";
    public static final String LabelWriterStatusKeyRibbonColor = "RC";
    public static final String LabelWriterStatusKeyJobID = "JI";
    public static final String LabelWriterStatusKeyTapeSw = "TS";
    public static final String LabelWriterStatusKeyT8Sw = "T8S";
    public static final String LabelWriterStatusKeyT8Option = "T8O";
    public static final String LabelWriterStatusKeyT8IsTape = "T8T";
    public static final String LabelWriterStatusKeyTape8bit = "T8B";
    public static final String LabelWriterStatusKeyReceiveBuffer = "RB";
    public static final String LabelWriterStatusKeyWarning = "WA";

    public static final String LabelWriterStatusKeyPrintingPage = "PPN";
    public static final String LabelWriterStatusKeyTapeWinder = "TWS";

// Status key for BigRoll

    public static final String LabelWriterStatusKeyBigroll = "BR";
    public static final String LabelWriterStatusKeyBrTapeLength_mm = "BTLM";
    public static final String LabelWriterStatusKeyBrTapeLength_inch = "BTLI";
    public static final String LabelWriterStatusKeyBrTapeUsageLength_mm = "BTUL";
    public static final String LabelWriterStatusKeyBrLabelTotal = "BLT";
    public static final String LabelWriterStatusKeyBrLabelCount = "BLC";
    public static final String LabelWriterStatusKeyBrTapeRGBA = "BTR";
    public static final String LabelWriterStatusKeyBrRibbonRGBA = "BRR";
    public static final String LabelWriterStatusKeyBrTapeWidth = "BTW";
    public static final String LabelWriterStatusKeyBrTapeKind = "BTK";
    public static final String LabelWriterStatusKeyBrPrintSpeed = "BPS";
    public static final String LabelWriterStatusKeyBrOption = "BO";
    public static final String LabelWriterStatusKeyBrPrintDensity = "BPD";
    public static final String LabelWriterStatusKeyBrHcutDepth = "BHD";
    public static final String LabelWriterStatusKeyReserved3 = "RES3";
    public static final String LabelWriterStatusKeyBrSerialNumber = "BSN";

    /**
     * Bounds how long fetchPrinterStatus waits, during a running job, for _LWStatus to become
     * non-null before it returns whatever is there.
     */
    private static final int STATUS_WAIT_TIMEOUT = 10000;    // 10s
    /**
     * Shared limit for resetPrinterWait, which polls the port status, and for idleWait, which
     * polls for the idle status.
     */
    private static final int RESET_PRINTER_TIMEOUT = 10000;  // 10s
    /**
     * Bounds how long executePrint waits in waitForStatusProcess for a running fetchPrinterStatus
     * call to finish.
     */
    private static final int WAIT_FOR_STATUS_PROCESS_TIMEOUT = 30000;  // 30s
    /**
     * doPrint stores the barcode bitmask in the parameter map under this key, so it reaches
     * CommandFilter through convertToIntegerMap together with the caller's own parameters.
     */
    private static final String CommandFilterParameterKeyObjectType = "ParameterKeyObjectType";

    LWPrint lwPrint;
    LWPrintCallback delegate;
    LWPrintTapeWidthCallback tapeWidthDelegate;
    LWPrintDraw _drawCallback;
    /**
     * Printer map taken back from the connection. A later setPrinterInformation call compares
     * against it to decide whether to keep the current connection.
     */
    Map<String, String> _printerInfo;
    /**
     * Current connection, replaced on each setPrinterInformation call that does not match the
     * stored printer. Its runtime class decides the Bluetooth-specific paths.
     */
    DeviceConnection _connection;
    DeviceConnection _connectionDatagram = null;
    /**
     * The caller's own map, not a copy. doPrint writes default values into it, so the caller sees
     * the corrected parameters after the call.
     */
    Map<String, Object> _printParam;
    /**
     * Access manager owned by the connection. Its processing flag is true while a print or feed
     * job is running.
     */
    AccessManager _accessManager;
    /**
     * Latest status reply, replaced by every status check. It is null until the first check, and
     * doPrint's retry loop stops when it is still null after an attempt.
     */
    Map<String, Integer> _LWStatus;
    Set<LWPrintObjectType> _objectType;

    /**
     * Set on the caller's thread in doPrint and cleared in onPostExecute. Together with _feeding,
     * it keeps a second job from starting.
     */
    private boolean _printing = false;
    private boolean _feeding = false;
    /**
     * Written by cancelPrint from any thread and polled by the background loops, which is why it
     * is volatile.
     */
    private volatile boolean _cancelRequest = false;
    /**
     * Set by resumeOfPrint. Each wait loop clears it before it starts waiting, so a resume given
     * earlier does not end the wait.
     */
    private boolean _resumeRequest = false;
    /**
     * Becomes true once doPrint has entered a resume wait. checkStatusForBeforePrint then compares
     * the current ER value with _lastSuspendJobStatusError.
     */
    private boolean _resumeJob = false;
    private int _printJobPhase = LWPrintPrintingPhase.Complete;
    /**
     * Starts at 4, the phase value doTapeFeed reports when a feed ends. cancelPrint accepts a
     * cancel during a feed only while this is 1.
     */
    private int _feedJobPhase = 4;
    /**
     * Fraction, from 0 to 1, of the current page's bands already sent. It is reset at each page
     * start and in done().
     */
    private volatile float _jobProgress = 0.0f;
    /**
     * Taken from the product information. Levels 3 and 4 switch getPageNumberOfPrinting to
     * device-reported counting, and the value is passed to createPageEnvironmentCommand.
     */
    private int _commandLevel = 1;
    private boolean _resumeJobSupport = false;
    /**
     * _pageNumber and _copies are the loop indices in executePrint. _printingPage is the device's
     * PP value for the current attempt. _totalPrintingPage adds up PP over all attempts. The two
     * _resume fields give the copy index and page number where the next attempt starts.
     */
    private int _pageNumber;
    private int _copies;
    private int _printingPage;
    private int _copiesParam;
    private int _resumePageNumber;
    private int _resumeCopiesNumber;
    private int _totalPrintingPage;

    /**
     * Default model until product information supplies a parsable "Model Number". Unknown values
     * fall back to the same default when converted to PrintCoreModelNumber.
     */
    private int _modelNumber = LWPrintModelNumber.ModelNumberLW1000P;

    /**
     * Turns a status reply into an operation mode, builds the environment commands and packs
     * grayscale rows into raster bits. It also keeps the print parameters and tape status last
     * given to it.
     */
    CommandFilter _commandFilter;
    /**
     * ER value saved by waitForUserRequest when a job is suspended. After a resume,
     * checkStatusForBeforePrint uses it to detect that the same device error is still present.
     */
    private int _lastSuspendJobStatusError;
    /**
     * True while fetchPrinterStatus runs. executePrint waits on it in waitForStatusProcess before
     * it starts using the device.
     */
    boolean _statusFetching;
    /**
     * Becomes true once a status reply shows the device feeding or printing.
     * checkPrintingPageForResume only updates the resume counters after that.
     */
    boolean _printStart;

    /**
     * Guards the pair _totalPrintingPage and _printingPage, so getPageNumberOfPrinting never reads
     * their sum halfway through an update.
     */
    private Object lock = new Object();
    /**
     * One worker thread, so delegate callbacks run one after another in the order they were
     * queued, and never on the print thread.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * No connection or access manager exists yet, so setPrinterInformation must come before any
     * job or status call.
     */
    public PrintController() {
        _printerInfo = null;
        _LWStatus = null;
        _statusFetching = false;
        _commandFilter = new CommandFilter();
        _objectType = new HashSet<LWPrintObjectType>();
    }

    public boolean isPrinting() {
        return _printing;
    }

    public LWPrintDraw getDrawCallback() {
        return _drawCallback;
    }
    public void setDrawCallback(LWPrintDraw drawcallback) {
        _drawCallback = drawcallback;
    }

    public LWPrint getCaller() {
        return lwPrint;
    }
    public void setCaller(LWPrint caller) {
        lwPrint = caller;
    }

    public LWPrintCallback getDelegate() {
        return delegate;
    }
    public void setDelegate(LWPrintCallback dele) {
        delegate = dele;
    }

    public LWPrintTapeWidthCallback getTapeWidthDelegate() {
        return tapeWidthDelegate;
    }
    public void setTapeWidthDelegate(LWPrintTapeWidthCallback dele) {
        tapeWidthDelegate = dele;
    }

    public Map<String, String> getPrinterInformation() {
        return _printerInfo;
    }
    /**
     * If a printer is already set and the new map describes the same printer, the method returns
     * at once and keeps the connection and product settings. Bluetooth printers are matched on
     * name and serial number, Wi-Fi Direct printers on name, host and serial number, and all
     * others on name, host, domain and a type that ends with the stored type.
     */
    public void setPrinterInformation(Map<String, String> printerInfo) {

        // The service type string picks the connection class. It is matched case-insensitively as
        // a substring, so any prefix or suffix around the marker still matches.
        String type = printerInfo.get("type");
        if (_printerInfo != null) {
            if ((type != null) &&
                (type.toLowerCase().indexOf("_pdl-datastream._bluetooth.") != -1)) {
                if (printerInfo.get("name").equals(_printerInfo.get("name")) &&
                    printerInfo.get("Serial Number").equals(_printerInfo.get("Serial Number"))) {
                    return;
                }
            } else if ((type != null) &&
                       (type.toLowerCase().indexOf("_pdl-datastream._wifidirect.") != -1)) {
                if (printerInfo.get("name").equals(_printerInfo.get("name")) &&
                    printerInfo.get("host").equals(_printerInfo.get("host")) &&
                    printerInfo.get("Serial Number").equals(_printerInfo.get("Serial Number"))) {
                    return;
                }
            } else {
                if (printerInfo.get("name").equals(_printerInfo.get("name")) &&
                    printerInfo.get("host").equals(_printerInfo.get("host")) &&
                    printerInfo.get("domain").equals(_printerInfo.get("domain")) &&
                    type!=null && type.endsWith(_printerInfo.get("type"))) {
                    return;
                }
            }
        }

// check connection for printing
        boolean isBluetooth = false;
        // The "Serial Number" entry is the value logged as the MAC address on the Bluetooth and
        // Wi-Fi Direct paths.
        String macAddress = printerInfo.get("Serial Number");
        // A type that is null or matches none of the three markers falls through to the base
        // DeviceConnection class, which is logged as offline.
        if ((type != null) &&
            (type.toLowerCase().indexOf("_pdl-datastream._tcp.") != -1)) {
// TCP Port9100
            LWPrintLogger.d(TAG, "setPrinterInformation: TCP Port9100");
            _connection = new DeviceConnectionPort9100TCP(printerInfo);
        } else if ((type != null) &&
                   (type.toLowerCase().indexOf("_pdl-datastream._bluetooth.") != -1)) {
// Bluetooth
            LWPrintLogger.d(TAG, "setPrinterInformation: Bluetooth");
            _connection = new DeviceConnectionBluetooth(printerInfo);
            isBluetooth = true;
        } else if ((type != null) &&
                   (type.toLowerCase().indexOf("_pdl-datastream._wifidirect.") != -1)) {
// WiFi Direct
            LWPrintLogger.d(TAG, "setPrinterInformation: Wi-Fi Direct");
            _connection = new DeviceConnectionWifiDirect(printerInfo);
            LWPrintLogger.d(TAG, "setPrinterInformation: Wi-Fi Direct Group Owner IP=" +
                            printerInfo.get("host") + ", MAC address=" + macAddress);
        } else {
// Offline
            LWPrintLogger.d(TAG, "setPrinterInformation: offline");
            _connection = new DeviceConnection(printerInfo);
        }

// check accessManager for printing
        _accessManager = _connection.accessManager;
        // The new connection's manager starts out not processing, even if a job was running on the
        // old connection.
        _accessManager.processing = false;

        // The printer map is read back from the connection, so later lookups such as "usbmdl" use
        // the connection's copy.
        _printerInfo = _connection.printerInfo;

        if (isBluetooth) {
// BT
            LWPrintLogger.d(TAG, "setPrinterInformation: MAC address=" + macAddress);
        } else {
// TCP
            WifiManager wifi = (WifiManager)lwPrint.getContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifi.getConnectionInfo();
            _accessManager.ipaddress = wifiinfo.getIpAddress();
            LWPrintLogger.d(TAG, "setPrinterInformation: IP address=" +
                    Formatter.formatIpAddress(wifiinfo.getIpAddress()));
        }

        // The "usbmdl" entry selects the product record. If there is no record, or it is empty,
        // command level, resume support and model number keep their earlier values.
        String mdl = _printerInfo.get("usbmdl");
        LWPrintProductInformation productInformationManager = new LWPrintProductInformation();
        Map<String, String> productInformation = productInformationManager.getInformation(mdl);
        if (productInformation == null || productInformation.size() == 0) return;

        String productCommandLevel = productInformation.get("Command Level");
        if (productCommandLevel != null) {
            // An entry that cannot be parsed keeps the earlier command level instead of failing
            // the call.
            try {
                _commandLevel = Integer.parseInt(productCommandLevel);
            } catch (NumberFormatException e) {
            }
        }

        String productResumeJob = productInformation.get("Resume Job");
        if (productResumeJob != null) {
            // Resume support is enabled only for the exact string "YES". Any other value, such as
            // "yes", turns it off.
            if ("YES".equals(productResumeJob)) {
                _resumeJobSupport = true;
            } else {
                _resumeJobSupport = false;
            }
        }

        String productModelNumber = productInformation.get("Model Number");
        LWPrintLogger.d(TAG, "setPrinterInformation: productModelNumber=" + productModelNumber);
        if (productModelNumber != null) {
            try {
                _modelNumber = Integer.parseInt(productModelNumber);
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Starts an asynchronous print job and returns at once. The call is ignored while a print or
     * feed job is running. Parameters are checked and defaulted in the caller's map before the
     * task starts. The task then runs executePrint repeatedly, suspending between attempts when
     * the failure is resumable.
     */
    public void doPrint(final Map<String, Object> printParameter) {

        // The busy flags are set here on the caller's thread, not in the task, so a second call
        // made before the task starts is also rejected.
        if ((_printing == true) || (_feeding == true)) {
            return;
        }
        _printing = true;
        _accessManager.processing = true;

        _cancelRequest = false;
        _resumeRequest = false;
        _resumeJob = false;

        _printParam = printParameter;

        // copies
        _copiesParam = -1;
        // Copies may be any boxed number type; fractional values are truncated, so Double 2.7
        // becomes 2. A value of any other type leaves the -1 sentinel.
        Object obj = null;
        if(_printParam.containsKey("ParameterKeyCopies")) {
            obj = _printParam.get("ParameterKeyCopies");
            if(obj instanceof Integer) {
                _copiesParam = ((Integer)obj).intValue();
            } else if(obj instanceof Byte) {
                _copiesParam = ((Byte)obj).intValue();
            } else if(obj instanceof Long) {
                _copiesParam = ((Long)obj).intValue();
            } else if(obj instanceof Short) {
                _copiesParam = ((Short)obj).intValue();
            } else if(obj instanceof Float) {
                _copiesParam = ((Float)obj).intValue();
            } else if(obj instanceof Double) {
                _copiesParam = ((Double)obj).intValue();
            }
        }
        // Missing, non-numeric or out-of-range copies become 1, and the map entry is overwritten
        // with Integer 1. For example, 0 and 150 both become 1, while 99 is kept.
        if ((_copiesParam <= 0) || (_copiesParam > 99)) {
            _copiesParam = 1;
            _printParam.put("ParameterKeyCopies", 1);
        }

        // density
        int density=-100;
        if(_printParam.containsKey("ParameterKeyDensity")) {
            obj = _printParam.get("ParameterKeyDensity");
            if(obj instanceof Integer) {
                density = ((Integer)obj).intValue();
            } else if(obj instanceof Byte) {
                density = ((Byte)obj).intValue();
            } else if(obj instanceof Long) {
                density = ((Long)obj).intValue();
            } else if(obj instanceof Short) {
                density = ((Short)obj).intValue();
            } else if(obj instanceof Float) {
                density = ((Float)obj).intValue();
            } else if(obj instanceof Double) {
                density = ((Double)obj).intValue();
            }
        }
        if ((density < -5) || (density > 5)) {
            _printParam.put("ParameterKeyDensity", 0);
        }

        // tape cut
        int tapeCut=-1;
        // Tape cut uses the same numeric handling; anything outside 0..2, including a missing key,
        // is stored as 0.
        if(_printParam.containsKey("ParameterKeyTapeCut")) {
            obj = _printParam.get("ParameterKeyTapeCut");
            if(obj instanceof Integer) {
                tapeCut = ((Integer)obj).intValue();
            } else if(obj instanceof Byte) {
                tapeCut = ((Byte)obj).intValue();
            } else if(obj instanceof Long) {
                tapeCut = ((Long)obj).intValue();
            } else if(obj instanceof Short) {
                tapeCut = ((Short)obj).intValue();
            } else if(obj instanceof Float) {
                tapeCut = ((Float)obj).intValue();
            } else if(obj instanceof Double) {
                tapeCut = ((Double)obj).intValue();
            }
        }
        if ((tapeCut < 0) || (tapeCut > 2)) {
            _printParam.put("ParameterKeyTapeCut", 0);
        }

        // half cut
        int halfCut=-1;
        // Half cut accepts Integer or Boolean only. A missing or out-of-range value is stored as
        // Boolean true, and a valid value keeps its type.
        if(_printParam.containsKey("ParameterKeyHalfCut")) {
            obj = _printParam.get("ParameterKeyHalfCut");
            if(obj instanceof Integer) {
                halfCut = ((Integer)obj).intValue();
            } else if(obj instanceof Boolean) {
                halfCut = ((Boolean)obj).booleanValue() ? 1 : 0;
            }
        }
        if ((halfCut < 0) || (halfCut > 1)) {
            _printParam.put("ParameterKeyHalfCut", true);
        }

        // print speed
        int printSpeed=-1;
        // Boolean true counts as speed 1 and false as 0.
        if(_printParam.containsKey("ParameterKeyPrintSpeed")) {
            obj = _printParam.get("ParameterKeyPrintSpeed");
            if(obj instanceof Integer) {
                printSpeed = ((Integer)obj).intValue();
            } else if(obj instanceof Boolean) {
                printSpeed = ((Boolean)obj).booleanValue() ? 1 : 0;
            }
        }
        // Print speed is always written back as an Integer, valid or not, because getImageData
        // casts this entry straight to Integer.
        if ((printSpeed < 0) || (printSpeed > 2)) {
            _printParam.put("ParameterKeyPrintSpeed", 0);
        } else {
            _printParam.put("ParameterKeyPrintSpeed", printSpeed);
        }

        // tape width
        int tapeWidth=-1;
        // Tape width is read only from an Integer. Any other type, or a value outside 1..12, is
        // replaced by 5.
        if(_printParam.containsKey("ParameterKeyTapeWidth")) {
            obj = _printParam.get("ParameterKeyTapeWidth");
            if(obj instanceof Integer) {
                tapeWidth = ((Integer)obj).intValue();
            }
        }
        if ((tapeWidth < 1) || (tapeWidth > 12)) {
            _printParam.put("ParameterKeyTapeWidth", 5);
        }

        // tape width confirmation required
        int confirmTapeWidth=-1;
        // The confirmation flag, like the two flags after it, accepts 0, 1 or a Boolean. Anything
        // else is stored as false.
        if(_printParam.containsKey("ParameterKeyTapeWidthConfirmationRequired")) {
            obj = _printParam.get("ParameterKeyTapeWidthConfirmationRequired");
            if(obj instanceof Integer) {
                confirmTapeWidth = ((Integer)obj).intValue();
            } else if(obj instanceof Boolean) {
                confirmTapeWidth = ((Boolean)obj).booleanValue() ? 1 : 0;
            }
        }
        if ((confirmTapeWidth < 0) || (confirmTapeWidth > 1)) {
            _printParam.put("ParameterKeyTapeWidthConfirmationRequired", false);
        }

        // priority print setting
        int priority=-1;
        if(_printParam.containsKey("ParameterKeyPriorityPrintSetting")) {
            obj = _printParam.get("ParameterKeyPriorityPrintSetting");
            if(obj instanceof Integer) {
                priority = ((Integer)obj).intValue();
            } else if(obj instanceof Boolean) {
                priority = ((Boolean)obj).booleanValue() ? 1 : 0;
            }
        }
        if ((priority < 0) || (priority > 1)) {
            _printParam.put("ParameterKeyPriorityPrintSetting", false);
        }

        // half cut continuous
        int continuous=-1;
        if(_printParam.containsKey("ParameterKeyHalfCutContinuous")) {
            obj = _printParam.get("ParameterKeyHalfCutContinuous");
            if(obj instanceof Integer) {
                continuous = ((Integer)obj).intValue();
            } else if(obj instanceof Boolean) {
                continuous = ((Boolean)obj).booleanValue() ? 1 : 0;
            }
        }
        if ((continuous < 0) || (continuous > 1)) {
            _printParam.put("ParameterKeyHalfCutContinuous", false);
        }

        // object type
        int type = 0;
        if (_objectType.contains(LWPrintObjectType.Barcode1D)){
            type |= 1;
        }
        if (_objectType.contains(LWPrintObjectType.Barcode2D)){
            type |= 2;
        }
        _printParam.put(CommandFilterParameterKeyObjectType, type);

        //---------- asynch job --->
        AsyncTask<Object, Object, Object> printTask = new AsyncTask<Object, Object, Object>() {
            //---------- background --->
            @Override
            protected Object doInBackground(Object... params) {

                // Counters are reset on the worker thread so that a fresh job starts at copy index
                // 0, page 1, with no pages counted.
                _printing = true;
                _cancelRequest = false;
                _resumeRequest = false;
                _resumeJob = false;
                _jobProgress = 0.0f;

                _pageNumber = 0;
                _resumePageNumber = 1;
                _resumeCopiesNumber = 0;
                _totalPrintingPage = 0;
                _printingPage = 0;
                _printStart = false;

                boolean previousResumeJobStatus = false;
                // Each pass is one executePrint attempt. Failures are reported through
                // notifyAbortPrintJob only until the first resume, because notify is passed as
                // false once previousResumeJobStatus is true.
                while(true) {
                    int connectionStatus = executePrint(previousResumeJobStatus==false);
                    LWPrintLogger.d("PrintController.doPrint", "connectionStatus: " + connectionStatus);

                    // Without any status reply there is nothing to judge the failure by, so the
                    // task ends and only the Complete phase is reported.
                    if (_LWStatus == null) {
                        LWPrintLogger.d("PrintController.doPrint", "Printer status is null.");
                        return null;
                    }
                    int deviceStatus = 0;
                    if(_LWStatus.containsKey(LabelWriterStatusKeyError)) {
                        deviceStatus = _LWStatus.get(LabelWriterStatusKeyError).intValue();
                    }
                    LWPrintLogger.d("PrintController.doPrint", "deviceStatus: " + deviceStatus);

                    // Once a resume has happened, every later failure also leads to a suspend,
                    // whatever isResumeJobStatus returns.
                    if (deviceStatus != 0 || connectionStatus != 0) {

                        if (previousResumeJobStatus || isResumeJobStatus(connectionStatus)) {
                            _resumeJob = true;
                            LWPrintLogger.d("PrintController.doPrint", "isResumeJobStatus: true");

                            // Blocks until cancelPrint or resumeOfPrint is called. A cancel ends
                            // the task here.
                            if (waitForUserRequest(connectionStatus) == false) {
                                LWPrintLogger.d("PrintController.doPrint", "waitForUserRequest: false");
                                return null;
                            }
                            previousResumeJobStatus = true;

                            // done() has already moved the device page count into
                            // _totalPrintingPage and set the resume copy and page, so the next
                            // executePrint attempt starts from there.
                            _printingPage = 0;
                            _printStart = false;
                            LWPrintLogger.d("PrintController.doPrint", "waitForUserRequest: true, _totalPrintingPage: " + _totalPrintingPage + ", _resumeCopiesNumber: " + _resumeCopiesNumber + ", _resumePageNumber: " + _resumePageNumber);
                        } else {
                            LWPrintLogger.d("PrintController.doPrint", "isResumeJobStatus: false");
                            break;
                        }
                    }
                    else {
                        break;
                    }
                }

                return null;
            }
            //---------- <--- background
            //---------- post job --->
            protected void onPostExecute(Object result) {

                // onPostExecute runs on the main thread. The draw callback is cleared, so the
                // caller must set it again before the next job or preview.
                _drawCallback = null;
                _printing = false;
                _accessManager.processing = false;
                notifyChangePrintJobPhase(LWPrintPrintingPhase.Complete);
            }
            //---------- <--- post job
        };
        //---------- <--- asynch job

        //---------- execute asynch job --->
        printTask.execute(printParameter);
        //---------- <--- execute asynch job
    }

    /**
     * Feeds or cuts tape asynchronously. Mode 0 sends the feed command and any other value sends
     * the cut command. The call is ignored while a print or feed job is running. Phases 1, 2 and 4
     * are reported through the delegate, and failures through notifyAbortTapeFeedJob.
     */
    public void doTapeFeed(final int mode) {

        if ((_printing == true) || (_feeding == true)) {
            return;
        }
        _feeding = true;
        _accessManager.processing = true;

        _cancelRequest = false;

        //---------- asynch job --->
        AsyncTask<Integer, Object, Object> printTask = new AsyncTask<Integer, Object, Object>() {

            // Shared teardown once access has been acquired and the connection opened. It resets
            // the printer and, for any non-zero status except 0x23, waits for idle. It then clears
            // the status request, closes the connection, releases access, reports phase 4 and
            // clears the busy flags.
            protected void closeDevice(int deviceStatus) {

                resetPrinterWait();
                if (deviceStatus != 0) {
                    if (deviceStatus != 0x23)
                        idleWait();
                }
                if (_accessManager.resetRequestStatus() == false) {
                    LWPrintLogger.d("PrintController.doTapeFeed", "Request status command error");
                    notifyAbortTapeFeedJob(-6, deviceStatus);
                }

                _connection.printProcessing = false;
                _connection.close();

                _accessManager.releaseAccess();

                LWPrintLogger.d("PrintController.doTapeFeed", "DeviceAccessStatusDisconnectionSuccess");
                notifyChangeTapeFeedJobPhase(4);

                _accessManager.processing = false;
                _feeding = false;
            }

            //---------- background --->
            @Override
            protected Object doInBackground(Integer... params) {

                _feeding = true;
                _cancelRequest = false;

                // The mode passed to execute arrives here as the first task parameter.
                int opMode = params[0].intValue();
                int deviceStatus = 0;

                notifyChangeTapeFeedJobPhase(1);
                _connection.printProcessing = true;

                {
                    // Status check before any access. A reply that still has an ST value is
                    // reported as error -5 with the mode. Without ST, a -6 from
                    // printerStatusAccess is reported as the other-using error, and anything else
                    // as -6 with device status 0.
                    deviceStatus = checkStatusForBeforePrint(DemandOperation.DemandOperationTapeFeed);
                    LWPrintLogger.d("PrintController.doTapeFeed", "device status: " + deviceStatus);
                    if (deviceStatus != 0) {
                        _feeding = false;
                        _accessManager.processing = false;

                        // closeDevice is not used on this path, because no access has been
                        // acquired and the connection was never opened.
                        if (_LWStatus != null && _LWStatus.get(LabelWriterStatusKeyStatus) != null) {
                            _connection.compulsionClose();
                            notifyAbortTapeFeedJob(-5, deviceStatus);
                        }
                        else {
                            // communication error
                            _connection.compulsionClose();
                            if (deviceStatus == -6) {
                                notifyAbortTapeFeedJob(PrintCoreErrorStatus.PrintCoreErrorStatusOtherUsing.getIntValue(), -6);
                            }
                            else {
                                notifyAbortTapeFeedJob(-6, 0);
                            }
                        }
                        notifyChangeTapeFeedJobPhase(4);
                        return null;
                    }

                    // A cancel given before access is acquired ends the feed with only a phase 4
                    // report and no abort callback.
                    if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                        _connection.compulsionClose();
                        notifyChangeTapeFeedJobPhase(4);

                        _feeding = false;
                        _accessManager.processing = false;
                        return null;
                    }

                    // If access is refused, the status is mapped again for the occupation phase.
                    // The mode is stored in _LWStatus and reported as an abort with error 0.
                    // _LWStatus is non-null here because the check above returned 0.
                    DeviceAccessStatus accessStatus = _accessManager.requestAccess();
                    if (accessStatus != DeviceAccessStatus.DeviceAccessStatusConnectionSuccess) {

                        LWPrintLogger.d("PrintController.doTapeFeed", "DeviceAccessStatusConnectionFailure");

                        int status = 0;
                        if(_LWStatus.containsKey(LabelWriterStatusKeyStatus)) {
                            status = _LWStatus.get(LabelWriterStatusKeyStatus).intValue();
                        }
                        int errCode = 0;
                        if(_LWStatus.containsKey(LabelWriterStatusKeyError)) {
                            errCode = _LWStatus.get(LabelWriterStatusKeyError).intValue();
                        }
                        PrintCoreModelNumber printCoreModelNumber = (PrintCoreModelNumber.valueOf(_modelNumber) == null) ? PrintCoreModelNumber.PrintCoreModelNumberLW1000P : PrintCoreModelNumber.valueOf(_modelNumber);
                        OperationMode mode = _commandFilter.getOperationFromStatus(DemandOperation.DemandOperationTapeFeed,
                                DevicePhase.DevicePhaseOccupation,
                                PrintCoreStatus.valueOf(status),
                                PrintCoreDeviceStatus.valueOf(errCode),
                                printCoreModelNumber);
                        _LWStatus.put(LabelWriterStatusKeyOperationStatus, mode.getValue());

                        notifyAbortTapeFeedJob(0, mode.getValue());

                        _feeding = false;
                        _accessManager.processing = false;

                        _connection.compulsionClose();
                        notifyChangeTapeFeedJobPhase(4);

                        return null;
                    }

                    // Access was acquired, so it has to be released on this failure before the
                    // flags are cleared.
                    if (_connection.open() == false) {
                        LWPrintLogger.d("PrintController.doTapeFeed", "Device Connection open error");
                        notifyAbortTapeFeedJob(-1, deviceStatus);
                        _connection.compulsionClose();
                        _accessManager.releaseAccess();
                        notifyChangeTapeFeedJobPhase(4);

                        _feeding = false;
                        _accessManager.processing = false;
                        return null;
                    }


                    if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                        closeDevice(deviceStatus);
                        return null;
                    }

                    notifyChangeTapeFeedJobPhase(2);

                    // The printer is reset and the port polled before the status request is set.
                    // If the request fails, the feed ends through closeDevice with error -6.
                    resetPrinterWait();     //Reset printer and wait

                    if (_accessManager.setRequestStatus() == false) {
                        LWPrintLogger.d("PrintController.doTapeFeed", "Request status command error");
                        notifyAbortTapeFeedJob(-6, deviceStatus);
                        closeDevice(deviceStatus);
                        return null;
                    }

                    // A reply without ST ends the feed at once as a communication error. A device
                    // error is reported as -5 but still goes through closeDevice below.
                    deviceStatus = checkStatusForPrinting(DevicePhase.DevicePhaseTapeFeeding);
                    LWPrintLogger.d("PrintController.doTapeFeed", "device status: " + deviceStatus);
                    if (deviceStatus != 0) {
                        if (_LWStatus == null || _LWStatus.get(LabelWriterStatusKeyStatus) == null) {         // ParsingFailure
                            LWPrintLogger.d("PrintController.doTapeFeed", "checkStatusForFeeding Communication error");
                            notifyAbortTapeFeedJob(-6, 0);
                            _feeding = false;
                            _accessManager.processing = false;

                            _connection.compulsionClose();
                            notifyChangeTapeFeedJobPhase(4);

                            return null;
                        }
                        else {
                            LWPrintLogger.d("PrintController.doTapeFeed", "checkStatusForFeeding error");
                            notifyAbortTapeFeedJob(-5, deviceStatus);
                        }
                    }
                    else {
                        if (opMode == 0) {
                            LWPrintLogger.d("PrintController.doTapeFeed", "Execute tape feed");
                            if (_connection.send(OPERATION_SEND, OPERATION_SEND.length) == false) {
                                LWPrintLogger.d("PrintController.doTapeFeed", "send communication error error");
                                notifyAbortTapeFeedJob(-6, deviceStatus);
                                notifyChangeTapeFeedJobPhase(4);

                                _feeding = false;
                                _accessManager.processing = false;

                                _connection.compulsionClose();
                                return null;
                            }
                        }
                        else {
                            LWPrintLogger.d("PrintController.doTapeFeed", "Execute tape cut");
                            if (_connection.send(OPERATION_SEND_AND_CUT, OPERATION_SEND_AND_CUT.length) == false) {
                                LWPrintLogger.d("PrintController.doTapeFeed", "send communication error error");
                                notifyAbortTapeFeedJob(-6, deviceStatus);
                                notifyChangeTapeFeedJobPhase(4);

                                _feeding = false;
                                _accessManager.processing = false;

                                _connection.compulsionClose();
                                return null;
                            }
                        }

                        {
                            // Waits, through the polling loop in checkStatusForAfterPrint, until
                            // the device is idle or reports an error after the feed command.
                            deviceStatus = checkStatusForAfterPrint(DevicePhase.DevicePhaseTapeFeeding);
                            if (deviceStatus != 0) {
                                if (_LWStatus == null || _LWStatus.get(LabelWriterStatusKeyStatus) == null) {
                                    // Timeout or ParsingFailure
                                    notifyAbortTapeFeedJob(-6, 0);

                                    _feeding = false;
                                    _accessManager.processing = false;

                                    _connection.compulsionClose();
                                    notifyChangeTapeFeedJobPhase(4);

                                    return null;
                                } else {
                                    LWPrintLogger.d("PrintController.doTapeFeed", "checkStatusForAfterPrint error");
                                    notifyAbortTapeFeedJob(-5, deviceStatus);
                                }
                            }
                        }
                    }
                }

                // Both success and reported device errors end here, so the printer is reset and
                // access released on both.
                closeDevice(deviceStatus);
                return null;
            }
            //---------- <--- background
        };
        //---------- <--- asynch job


        //---------- execute asynch job --->
        printTask.execute(mode);
        //---------- <--- execute asynch job
    }

    /**
     * Progress covers only the current page, because it restarts at 0 for each page. A two-page
     * job therefore goes from 0 to 1 twice.
     */
    public float getProgressOfPrint() {
        return _jobProgress;
    }

    /**
     * Returns 0 when no job runs. At command level 3 or 4 it returns the device-counted pages plus
     * one, capped at copies times pages. For example, with 3 pages, 2 copies, a total of 2 and 0
     * printing, it returns 3, and a total of 5 with 1 printing is capped at 6. Other levels return
     * _pageNumber plus _copies times pages, so copy index 1 at page 2 of 3 gives 5. _drawCallback
     * must be set while printing.
     */
    public int getPageNumberOfPrinting() {
        if (_printing == false) return 0;

        int numberOfPages = _drawCallback.getNumberOfPages();

        if (_commandLevel == 3 || _commandLevel == 4) {
            int pageNumber = 0;
            synchronized (lock) {
               pageNumber = _totalPrintingPage + _printingPage;
            }

            if (numberOfPages > 0) {
                LWPrintLogger.d(TAG, "getPageNumberOfPrinting(ProductCommandLevel3): return " + ((pageNumber+1 <= _copiesParam*numberOfPages) ? pageNumber+1 : _copiesParam*numberOfPages) + ", _printingPage=" + _printingPage + ", _copiesParam=" + _copiesParam + ", _totalPrintingPage=" + _totalPrintingPage);
                return ((pageNumber+1 <= _copiesParam*numberOfPages) ? pageNumber+1 : _copiesParam*numberOfPages);
            }
            else return 0;
        } else {
            if (numberOfPages > 0) {
                LWPrintLogger.d(TAG, "getPageNumberOfPrinting(Other): return " + (_pageNumber + _copies * numberOfPages));
                return _pageNumber + _copies * numberOfPages;
            }
            else return 0;
        }
    }

    /**
     * During a feed, a cancel is accepted only in phase 1. A print job always takes the flag, and
     * it takes effect the next time a loop polls it.
     */
    public void cancelPrint() {
        if ((_feeding == true) && (_feedJobPhase != 1)) {
            return;
        }
        _cancelRequest = true;
    }

    /**
     * Before a resume, the device count is clamped below copies times pages, so the restart point
     * stays inside the job. For example, with 3 pages and 2 copies, a total of 6 becomes 5, giving
     * copy index 1 and page 3, so the last page is printed again. The flag is then consumed by
     * whichever wait loop is blocking.
     */
    public void resumeOfPrint() {
        int numberOfPages = _drawCallback.getNumberOfPages();
        if (numberOfPages > 0) {
            int totalPage = numberOfPages * _copiesParam;

            if (_totalPrintingPage >= totalPage) {
                _totalPrintingPage = totalPage - 1;
                LWPrintLogger.d(TAG, "adjust _totalPrintingPage: " + _totalPrintingPage);

                _resumeCopiesNumber = _totalPrintingPage / numberOfPages;
                _resumePageNumber = (_totalPrintingPage % numberOfPages) + 1;
            }
        }

        _resumeRequest = true;
    }

    /**
     * While a job runs, the device is not queried. The method waits up to 10s for _LWStatus to be
     * non-null and returns the same map the job keeps replacing. Otherwise it reads the status
     * through printerStatusAccess, refreshes the product settings and stores the mode for a
     * tape-width demand in the idle phase. _statusFetching makes a starting print job wait.
     */
    public Map<String, Integer> fetchPrinterStatus() {
        _statusFetching = true;
        if ((_printing == true) || (_feeding == true)) {
            long start = System.currentTimeMillis();
            while (_LWStatus == null) {
                try { Thread.sleep(100); } catch (InterruptedException e) {}
                if ((System.currentTimeMillis() - start) > STATUS_WAIT_TIMEOUT) break;
            }
            _statusFetching = false;
            return _LWStatus;
        }
        _LWStatus = printerStatusAccess();
        // A reply missing ST or ER is returned as it is. This includes access failures, which hold
        // only the Operation key.
        if (_LWStatus != null && _LWStatus.containsKey(LabelWriterStatusKeyStatus) && _LWStatus.containsKey(LabelWriterStatusKeyError)) {
            int status = _LWStatus.get(LabelWriterStatusKeyStatus).intValue();
            int errCode = _LWStatus.get(LabelWriterStatusKeyError).intValue();

            String mdl = _connection.printerInfo.get("usbmdl");
            LWPrintProductInformation productInformationManager = new LWPrintProductInformation();
            Map<String, String> productInformation = productInformationManager.getInformation(mdl);
            if (productInformation != null && productInformation.size() != 0) {

                String productCommandLevel = productInformation.get("Command Level");
                if(productCommandLevel != null) {
                    try {
                        _commandLevel = Integer.parseInt(productCommandLevel);
                    } catch (NumberFormatException e) {
                    }
                }

                String productResumeJob = productInformation.get("Resume Job");
                if(productResumeJob != null) {
                    if("YES".equals(productResumeJob)) {
                        _resumeJobSupport = true;
                    } else {
                        _resumeJobSupport = false;
                    }
                }

                String productModelNumber = productInformation.get("Model Number");
                if(productModelNumber != null) {
                    try {
                        _modelNumber = Integer.parseInt(productModelNumber);
                    } catch (NumberFormatException e) {
                    }
                }
            }

            PrintCoreModelNumber printCoreModelNumber = (PrintCoreModelNumber.valueOf(_modelNumber) == null) ? PrintCoreModelNumber.PrintCoreModelNumberLW1000P : PrintCoreModelNumber.valueOf(_modelNumber);
            OperationMode mode = _commandFilter.getOperationFromStatus(DemandOperation.DemandOperationTapeWidth,
                                                                       DevicePhase.DevicePhaseIdle,
                                                                       PrintCoreStatus.valueOf(status),
                                                                       PrintCoreDeviceStatus.valueOf(errCode),
                                                                       printCoreModelNumber);
            _LWStatus.put(LabelWriterStatusKeyOperationStatus, mode.getValue());
        }
        _statusFetching = false;

        return _LWStatus;
    }

    public Map<String, String> getDeviceInformation() {
        return _accessManager.getDeviceInformation();
    }

    /**
     * Returns the stored operation mode. When that mode is the reprint mode and an ER value
     * exists, the raw ER value is returned instead. A null map, or one without Operation, gives 0.
     */
    public int getDeviceErrorFromStatus(Map<String, Integer> status) {

        int deviceError = 0;

        if (status != null) {
            if (status.containsKey(LabelWriterStatusKeyOperationStatus) && status.get(LabelWriterStatusKeyOperationStatus) != null) {
                deviceError = status.get(LabelWriterStatusKeyOperationStatus).intValue();
            }
            if ((deviceError == OperationMode.OperationModeReprint.getValue()) && status.containsKey(LabelWriterStatusKeyError) && status.get(LabelWriterStatusKeyError) != null) {
                deviceError = status.get(LabelWriterStatusKeyError).intValue();
            }
        }
        return deviceError;
    }

    public Bitmap getPreviewImage() {
        return getPreviewImage(-1);
    }

    /**
     * A page number below 1, including the -1 from the overload without arguments, means page 1.
     * The binarizer is set to this model and high speed when it uses its default table.
     * _drawCallback must be set, or this fails at once.
     */
    public Bitmap getPreviewImage(int page) {
        if (_drawCallback.getNumberOfPages() < 1) {
            return null;
        }

        if (page < 1) { page = 1; }    // first page

        if (LWPrintBitmapBinarizer.useDefaultTable == true) {
            LWPrintBitmapBinarizer.setModelNumber(_modelNumber);
            LWPrintBitmapBinarizer.isLowSpeed = false;
        }

        _drawCallback.beginJob();

        Bitmap bitmap = createPreviewImageForPageNumber(page);

        _drawCallback.endJob();

        return bitmap;
    }

    /**
     * One bitmap per page, with pages numbered from 1 inside a single beginJob/endJob pair. A page
     * that cannot be rendered is added as a null entry, so the list size always equals the page
     * count.
     */
    public List<Bitmap> getPreviewImages() {
        int numberOfPages = _drawCallback.getNumberOfPages();
        if (numberOfPages < 1) {
            return null;
        }

        List<Bitmap> imageList = new ArrayList<Bitmap>();

        if (LWPrintBitmapBinarizer.useDefaultTable == true) {
            LWPrintBitmapBinarizer.setModelNumber(_modelNumber);
            LWPrintBitmapBinarizer.isLowSpeed = false;
        }

        _drawCallback.beginJob();
        for (int i = 1; i <= numberOfPages; i++) {
            Bitmap bitmap = createPreviewImageForPageNumber(i);
            imageList.add(bitmap);
        }
        _drawCallback.endJob();

        return imageList;
    }

    public int getBatteryType() {
        return _accessManager.getBatteryType();
    }

    public void setBatteryType(int type) {
        _accessManager.setBatteryType(type);
    }

    public void setObjectType(Set<LWPrintObjectType> type) {
        _objectType = type;
    }

    //------------------------------------
    // Internal function
    //------------------------------------

    private Bitmap createPreviewImageForPageNumber(int pageNumber) {
        // An exception from the draw callback for an invalid page is logged and turned into a null
        // bitmap.
        try {
            _drawCallback.beginPage(pageNumber);
        } catch (Exception e) {
            LWPrintLogger.w("PrintController.executePrint", "Print SDK error! Illegal form data.", e);
            return null;
        }

        // Unlike getImageData, the preview is not rotated. Its width is the content width along
        // the tape, and its height is the callback's preview height.
        int tapeImageHeight = getImageWidthForPreview(pageNumber);
        int tapeImageLength = getImageHeight(pageNumber);
        if ((tapeImageHeight <= 0) || (tapeImageLength <= 0)) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(tapeImageLength, tapeImageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background stays transparent, while the print path fills with white.
        canvas.drawColor(Color.TRANSPARENT);    // transparent background
        _drawCallback.drawContentForPreview(canvas, pageNumber);
        _drawCallback.endPage();

        return bitmap;
    }

    /**
     * Never returns null. A successful access gives the device reply, or a map with Operation -16
     * if there is none, and releases status access. A failed access gives a map with only
     * Operation: -6 for a connection failure and -16 for any other status.
     */
    private Map<String, Integer> printerStatusAccess() {
        Map<String, Integer> status = null;

        DeviceAccessStatus accessStatus = _accessManager.requestAccessForStatus();
        if (accessStatus == DeviceAccessStatus.DeviceAccessStatusConnectionSuccess) {
            status = _accessManager.getPrinterStatus();
            if (status == null) {
                status = new HashMap<String, Integer>();
                status.put(LabelWriterStatusKeyOperationStatus, -16);
            }
            _accessManager.releaseAccessForStatus();
        }
        else {
            if (status == null) {
                status = new HashMap<String, Integer>();
            }
            if (accessStatus == DeviceAccessStatus.DeviceAccessStatusConnectionFailure) {
                status.put(LabelWriterStatusKeyOperationStatus, -6);
            }
            else {
                status.put(LabelWriterStatusKeyOperationStatus, -16);
            }
        }

        return status;
    }

    private void resetPrinter() {
        if (_accessManager.requestAccessForStatus() == DeviceAccessStatus.DeviceAccessStatusConnectionSuccess) {
            _accessManager.resetPrinter();
            _accessManager.releaseAccessForStatus();
        }
    }

    // Image width/height are swapped because the tape content is printed rotated
    private int getImageWidth(int pageNumber) {
        return _drawCallback.getContentHeightForPage(pageNumber);
    }

    private int getImageWidthForPreview(int pageNumber) {
        return _drawCallback.getPreviewHeightForPage(pageNumber);
    }

    private int getImageHeight(int pageNumber) {
        return _drawCallback.getContentWidthForPage(pageNumber);
    }

    private int getContentMargin(int pageNumber) {
        return _drawCallback.getContentMarginForPage(pageNumber);
    }

    /**
     * Shortcut that renders the band through the draw callback instead of converting a given
     * bitmap.
     */
    private byte[] getImageData(int pageNumber, int startRow, int rowCount) {
        return getImageData(pageNumber, startRow, rowCount, null);
    }

    /**
     * Renders rows startRow to startRow + rowCount - 1 of the rotated page as grayscale, one byte
     * per pixel. Each output row is imageWidth bytes, where imageWidth is the content height.
     * Returns null for a non-positive width or row count. With a given bitmap, a mutable copy is
     * converted as it is, its own width is used, and nothing is drawn or filled.
     */
    private byte[] getImageData(int pageNumber, int startRow, int rowCount, Bitmap givenBitmap) {
        int imageWidth = getImageWidth(pageNumber);
        if ((imageWidth <= 0) || (rowCount <= 0)) {
            return null;
        }

        Bitmap bitmap = null;
        if (givenBitmap == null) {
            bitmap = Bitmap.createBitmap(imageWidth, rowCount, Bitmap.Config.ARGB_8888);
        }
        else {
            bitmap = givenBitmap.copy(Bitmap.Config.ARGB_8888, true);
            imageWidth = bitmap.getWidth();
        }

        // Rotate the content by 90 degrees and move it to the requested band
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        matrix.postRotate(90.0f);
        // Together, the rotation and shift map content point (x, y) to (imageWidth - y, x -
        // startRow). Each band therefore holds content columns startRow onward. For example,
        // startRow 1024 with 1024 rows draws content x from 1024 to 2047.
        matrix.postTranslate(imageWidth, -startRow);
        canvas.concat(matrix);
        if (givenBitmap == null) {
            canvas.drawColor(Color.WHITE);    // white background
        }

        if (LWPrintBitmapBinarizer.useDefaultTable == true) {
            LWPrintBitmapBinarizer.setModelNumber(_modelNumber);
            // The cast needs an Integer, which doPrint always stores for this key. A speed of 1
            // selects the low-speed table.
            int speed = (Integer)_printParam.get("ParameterKeyPrintSpeed");
            LWPrintBitmapBinarizer.isLowSpeed = (speed == 1);
        }

        if (givenBitmap == null) {
            _drawCallback.drawContent(canvas, pageNumber);
        }

        // Convert to 8-bit grayscale
        byte[] imageBuf = new byte[imageWidth * rowCount];
        int[] pixels = new int[imageWidth * rowCount];
        bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, rowCount);
        for (int byteIndex = 0; byteIndex < imageBuf.length; byteIndex++) {
            int red = (pixels[byteIndex] >> 16) & 0xff;
            int green = (pixels[byteIndex] >> 8) & 0xff;
            int blue = pixels[byteIndex] & 0xff;
            // Luma weights of 0.299, 0.587 and 0.114; alpha is ignored. Pure red (255, 0, 0) gives
            // 76. Values above 127 become negative bytes but keep the same bit pattern.
            imageBuf[byteIndex] = (byte)(red * 0.299f + green * 0.587f + blue * 0.114f);
        }

        return imageBuf;
    }

    class ChangePrintJobPhaseTask implements Runnable {
        private int phase;
        public ChangePrintJobPhaseTask(int phase) {
            this.phase = phase;
        }
        @Override public void run() {
            // The delegate field is read when the task runs on the executor, not when it is
            // queued.
            delegate.onChangePrintOperationPhase(lwPrint, phase);
        }
    }
    // Send the accumulated jobs one by one.
    private void notifyChangePrintJobPhase(int phase) {

        // The phase is recorded even when no delegate is set.
        _printJobPhase = phase;

        if (delegate != null) {
            executorService.execute(new ChangePrintJobPhaseTask(phase));
        }
    }

    class SuspendPrintJobTask implements Runnable {
        private int errorStatus;
        private int deviceStatus;
        public SuspendPrintJobTask(int errorStatus, int deviceStatus) {
            this.errorStatus = errorStatus;
            this.deviceStatus = deviceStatus;
        }
        @Override public void run() {
            delegate.onSuspendPrintOperation(lwPrint, errorStatus, deviceStatus);
        }
    }
    // Send the accumulated jobs one by one.
    private void notifySuspendPrintJob(int errorStatus, int deviceStatus) {

        if (delegate != null) {
            executorService.execute(new SuspendPrintJobTask(errorStatus, deviceStatus));
        }
    }

    class ConfirmTapeWidthTask implements Runnable {
        private int tapeWidth;
        public ConfirmTapeWidthTask(int tapeWidth) {
            this.tapeWidth = tapeWidth;
        }
        @Override public void run() {
            // Goes to the separate tape-width delegate, not the main delegate.
            tapeWidthDelegate.onConfirmTapeWidth(lwPrint, tapeWidth);
        }
    }
    // Send the accumulated jobs one by one.
    private void notifyConfirmTapeWidth(int tapeWidth) {

        if (tapeWidthDelegate != null) {
            executorService.execute(new ConfirmTapeWidthTask(tapeWidth));
        }
    }

    class AbortPrintJobTask implements Runnable {
        private int errorStatus;
        private int deviceStatus;

        public AbortPrintJobTask(int errorStatus, int deviceStatus) {
            this.errorStatus = errorStatus;
            this.deviceStatus = deviceStatus;
        }
        @Override public void run() {
            delegate.onAbortPrintOperation(lwPrint, errorStatus, deviceStatus);
        }
    }
    // Send the accumulated jobs one by one.
    private void notifyAbortPrintJob(int errorStatus, int deviceStatus) {

        if (delegate != null) {
            executorService.execute(new AbortPrintJobTask(errorStatus, deviceStatus));
        }
    }

    class ChangeTapeFeedJobPhaseTask implements Runnable {
        private int phase;

        public ChangeTapeFeedJobPhaseTask(int phase) {
            this.phase = phase;
        }
        @Override public void run() {
            delegate.onChangeTapeFeedOperationPhase(lwPrint, phase);
        }
    }
    // Send the accumulated jobs one by one.
    private void notifyChangeTapeFeedJobPhase(int phase) {

        // Recorded before queueing, so cancelPrint sees the new phase at once even if the callback
        // has not run yet.
        _feedJobPhase = phase;

        if (delegate != null) {
            executorService.execute(new ChangeTapeFeedJobPhaseTask(phase));
        }
    }

    class AbortTapeFeedJobTask implements Runnable {
        private int errorStatus;
        private int deviceStatus;
        public AbortTapeFeedJobTask(int errorStatus, int deviceStatus) {
            this.errorStatus = errorStatus;
            this.deviceStatus = deviceStatus;
        }
        @Override public void run() {
            delegate.onAbortTapeFeedOperation(lwPrint, errorStatus, deviceStatus);
        }
    }
    // Send the accumulated jobs one by one.
    private void notifyAbortTapeFeedJob(int errorStatus, int deviceStatus) {

        if (delegate != null) {
            executorService.execute(new AbortTapeFeedJobTask(errorStatus, deviceStatus));
        }
    }

    /**
     * One print attempt on the worker thread. It returns 0 when the job finished, was cancelled or
     * was aborted at access time. Otherwise it returns -6 for communication errors, -5 for device
     * errors, -4 for raster conversion failure or -1 when the connection fails to open. A
     * resumable failure is returned without an abort callback so that doPrint can suspend. notify
     * controls whether aborts are reported.
     */
    private int executePrint(boolean notify) {

        int connectStatus = 0;
        int deviceStatus = 0;

        boolean sendRaster = false;
        String contentData = null;
        byte[] bitmapData;
        int pages = 0;

        // Waits for a running fetchPrinterStatus to finish before this attempt reads the status
        // itself.
        waitForStatusProcess();

        // CommandFilter receives only Integer and Boolean entries, converted to ints. Entries of
        // other types are left out.
        _commandFilter.setPrintParameters(convertToIntegerMap(_printParam));


        notifyChangePrintJobPhase(LWPrintPrintingPhase.Prepare);
        _connection.printProcessing = true;
        _resumeRequest = false;

        boolean otherUsingRequired = false;
        // If present, this entry must hold a Boolean, because it is cast directly.
        if (_printParam.containsKey("ParameterKeyOtherUsingWaitingRequired")) {
            otherUsingRequired = (Boolean)_printParam.get("ParameterKeyOtherUsingWaitingRequired");
        }

        // When printerStatusAccess reports a connection failure (-6) and the caller asked to wait
        // for another user, the job is suspended with the other-using error. It polls every 200ms
        // until cancel or resume, then checks the status again.
        while (true) {
            deviceStatus = checkStatusForBeforePrint(DemandOperation.DemandOperationPrint);
            _printingPage = 0;
            if (deviceStatus == -6 && otherUsingRequired == true) {

                notifySuspendPrintJob(PrintCoreErrorStatus.PrintCoreErrorStatusOtherUsing.getIntValue(), -6);

                while (true) {
                    if ((_cancelRequest == true) || (_resumeRequest == true)) {
                        break;
                    }
                    try{Thread.sleep(200);}catch(Exception e){}
                }
                if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                    _connection.compulsionClose();
                    return 0;
                }

                _resumeRequest = false;
                try{Thread.sleep(200);}catch(Exception e){}
                continue;
            }

            break;
        }
        LWPrintLogger.d("PrintController.executePrint", "device status: " + deviceStatus);
        if (deviceStatus != 0) {
            // No ST value means the status could not be read, so the attempt counts as a
            // communication error.
            if (_LWStatus == null || _LWStatus.get(LabelWriterStatusKeyStatus) == null) {         // Timeout or ParsingFailure
                connectStatus = -6;
            }

            //TapeWidthChanged Error
            if (deviceStatus == OperationMode.OperationModeDeviceTapeWidthDiffers.getValue()) {     //TapeWidthChanged Error
                if (waitForTapeWidthConfirm() == false) {
                    //cancel request
                    _connection.compulsionClose();
                    return 0;
                }
                deviceStatus = 0;
            }
            else {
                // between some pages
                if (isResumeJobStatus(connectStatus)) {
                    _connection.compulsionClose();
                    // wait for resume or cancel request
                    return connectStatus;
                } else {
                    if (connectStatus == -6) {
                        if (notify) {
                            notifyAbortPrintJob(-6, 0);
                        }
                        _connection.compulsionClose();
                        return -6;
                    } else {
                        if (notify) {
                            notifyAbortPrintJob(-5, deviceStatus);
                        }
                        _connection.compulsionClose();
                        return -5;
                    }
                }
            }
        }

        if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
            _connection.compulsionClose();
            return 0;
        }

        // Exclusive access is retried until granted or cancelled. When waiting for another user
        // was requested, every refusal is reported as a suspend. Otherwise only modes -6 and -4
        // suspend, and any other mode aborts with error 0 and returns 0.
        if (otherUsingRequired == true) {

            _resumeRequest = false;

            while (true) {

                DeviceAccessStatus accessStatus = _accessManager.requestAccess();
                if (accessStatus != DeviceAccessStatus.DeviceAccessStatusConnectionSuccess) {

                    LWPrintLogger.d("PrintController.executePrint", "DeviceAccessStatusConnectionFailure");

                    int status = 0;
                    // _LWStatus holds an ST value at this point, because every path through the
                    // before-print check that lacks one has already returned.
                    if(_LWStatus.containsKey(LabelWriterStatusKeyStatus)) {
                        status = _LWStatus.get(LabelWriterStatusKeyStatus).intValue();
                    }
                    int errCode = 0;
                    if(_LWStatus.containsKey(LabelWriterStatusKeyError)) {
                        errCode = _LWStatus.get(LabelWriterStatusKeyError).intValue();
                    }


                    PrintCoreModelNumber printCoreModelNumber = (PrintCoreModelNumber.valueOf(_modelNumber) == null) ? PrintCoreModelNumber.PrintCoreModelNumberLW1000P : PrintCoreModelNumber.valueOf(_modelNumber);
                    OperationMode mode = _commandFilter.getOperationFromStatus(DemandOperation.DemandOperationPrint,
                                                                               DevicePhase.DevicePhaseOccupation,
                                                                               PrintCoreStatus.valueOf(status),
                                                                               PrintCoreDeviceStatus.valueOf(errCode),
                                                                               printCoreModelNumber);

                    _LWStatus.put(LabelWriterStatusKeyOperationStatus, mode.getValue());

                    notifySuspendPrintJob(PrintCoreErrorStatus.PrintCoreErrorStatusOtherUsing.getIntValue(), mode.getValue());

                    while(true) {
                        if ((_cancelRequest == true) || (_resumeRequest == true)) {
                            break;
                        }
                        try{Thread.sleep(200);}catch(Exception e){}
                    }
                    if(_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                        _connection.compulsionClose();
                        return 0;
                    }
                    _resumeRequest = false;
                    try{Thread.sleep(200);}catch(Exception e){}
                    continue;
                }
                break;
            }
        }
        else {

            _resumeRequest = false;

            while (true) {

                DeviceAccessStatus accessStatus = _accessManager.requestAccess();
                if (accessStatus != DeviceAccessStatus.DeviceAccessStatusConnectionSuccess) {

                    LWPrintLogger.d("PrintController.executePrint", "DeviceAccessStatusConnectionFailure");

                    int status = 0;
                    if(_LWStatus.containsKey(LabelWriterStatusKeyStatus)) {
                        status = _LWStatus.get(LabelWriterStatusKeyStatus).intValue();
                    }
                    int errCode = 0;
                    if(_LWStatus.containsKey(LabelWriterStatusKeyError)) {
                        errCode = _LWStatus.get(LabelWriterStatusKeyError).intValue();
                    }
                    PrintCoreModelNumber printCoreModelNumber = (PrintCoreModelNumber.valueOf(_modelNumber) == null) ? PrintCoreModelNumber.PrintCoreModelNumberLW1000P : PrintCoreModelNumber.valueOf(_modelNumber);
                    OperationMode mode = _commandFilter.getOperationFromStatus(DemandOperation.DemandOperationPrint,
                                                                               DevicePhase.DevicePhaseOccupation,
                                                                               PrintCoreStatus.valueOf(status),
                                                                               PrintCoreDeviceStatus.valueOf(errCode),
                                                                               printCoreModelNumber);
                    _LWStatus.put(LabelWriterStatusKeyOperationStatus, mode.getValue());

                    int printStatus = mode.getValue();
                    if (printStatus == -6 || printStatus == -4) {

                        notifySuspendPrintJob(PrintCoreErrorStatus.PrintCoreErrorStatusOtherUsing.getIntValue(), printStatus);
                    }
                    else {
                        if (notify) {
                            notifyAbortPrintJob(0, printStatus);
                        }
                        _connection.compulsionClose();
                        return 0;
                    }

                    while(true) {
                        if ((_cancelRequest == true) || (_resumeRequest == true)) {
                            break;
                        }
                        try{Thread.sleep(200);}catch(Exception e){}
                    }
                    if(_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                        _connection.compulsionClose();
                        return 0;
                    }
                    _resumeRequest = false;
                    try{Thread.sleep(200);}catch(Exception e){}
                    continue;
                }
                break;
            }
        }

        // Access was acquired above, so it is released before returning -1.
        if (_connection.open() == false) {
            LWPrintLogger.d("PrintController.executePrint", "Device Connection open error");
            if (notify) {
                notifyAbortPrintJob(-1, deviceStatus);
            }
            _connection.compulsionClose();
            _accessManager.releaseAccess();
            return -1;
        }

        // The Processing phase is reported only once the connection is open and access is held.
        notifyChangePrintJobPhase(LWPrintPrintingPhase.Processing);
        LWPrintLogger.d("PrintController.executePrint", "DeviceAccessStatusConnectionSuccess");

        resetPrinterWait();     //Reset printer and wait

        // A failed status request is treated as a communication error. From here on, every exit
        // goes through done().
        if (_accessManager.setRequestStatus() == false) {
            connectStatus = -6;
            LWPrintLogger.d("PrintController.executePrint", "Request status command error");
            if (isResumeJobStatus(connectStatus) == false) {
                if (notify) {
                    notifyAbortPrintJob(connectStatus, deviceStatus);
                }
            }
            done(connectStatus, deviceStatus);
            return connectStatus;
        }
        // Device check in the printing phase before any data is sent. A missing ST value means -6,
        // and any other non-zero mode means -5.
        deviceStatus = checkStatusForPrinting(DevicePhase.DevicePhasePrinting);
        if (deviceStatus != 0) {
            if (_LWStatus == null || _LWStatus.get(LabelWriterStatusKeyStatus) == null) {         // ParsingFailure
                connectStatus = -6;
                if (isResumeJobStatus(connectStatus) == false) {
                    if (notify) {
                        notifyAbortPrintJob(connectStatus, 0);
                    }
                }
                done(connectStatus, deviceStatus);
                return connectStatus;
            }
            LWPrintLogger.d("PrintController.executePrint", "checkStatusForPrinting error: " + deviceStatus);
            connectStatus = -5;
            if (isResumeJobStatus(connectStatus) == false) {
                if (notify) {
                    notifyAbortPrintJob(connectStatus, deviceStatus);
                }
            }
            done(connectStatus, deviceStatus);
            return connectStatus;
        }

        {
            _printingPage = 0;
            // Every exit after this point goes through done(), which calls endJob.
            _drawCallback.beginJob();

            {
                pages = _drawCallback.getNumberOfPages();

                // With zero pages nothing is sent, and done() runs with status 0.
                if (pages == 0) {
                    LWPrintLogger.w("PrintController.executePrint", "pages=" + pages);
                    done(connectStatus, deviceStatus);
                    return connectStatus;
                }

                // Labelled block, so a device error or cancel inside the copies loop can jump
                // straight to the print-end check.
                sendJob:
                {
                    if (sendJobEnvironmentCommand() == false) {
                        LWPrintLogger.d("PrintController.executePrint", "send(Environment) communication error error");
                        connectStatus = -6;
                        if (isResumeJobStatus(connectStatus) == false) {
                            if (notify) {
                                notifyAbortPrintJob(connectStatus, deviceStatus);
                            }
                        }
                        done(connectStatus, deviceStatus);
                        return connectStatus;
                    }

                // reset status

                    if (_accessManager.setRequestStatus() == false) {
                        connectStatus = -6;
                        LWPrintLogger.d("PrintController.executePrint", "Request status command error");
                        if (isResumeJobStatus(connectStatus) == false) {
                            if (notify) {
                                notifyAbortPrintJob(connectStatus, deviceStatus);
                            }
                        }
                        done(connectStatus, deviceStatus);
                        return connectStatus;
                    }

                    // Copies start at _resumeCopiesNumber, and only the first copy starts at
                    // _resumePageNumber, because it is set back to 1 after each copy. For example,
                    // resuming at copy index 1, page 3 of 3 prints that single page.
                    for (_copies = _resumeCopiesNumber; _copies < _copiesParam; _copies++) {
                            // Print loop
                        LWPrintLogger.d("PrintController.executePrint", "Print loop copies: " + _copies);

                        for (_pageNumber = _resumePageNumber; _pageNumber <= pages; _pageNumber++) {
                            LWPrintLogger.d("PrintController.executePrint", "Print loop page No. " + _pageNumber);
                            int width;
                            int height;
                            int row;
                            int rowCount;

                            _jobProgress = 0.0f;

                            try {
                                _drawCallback.beginPage(_pageNumber);
                            } catch (Exception e){
                                LWPrintLogger.w("PrintController.executePrint", "Print SDK error! Illegal form data.", e);
                                done(connectStatus, deviceStatus);
                                return connectStatus;
                            }

                            rowCount = PRINT_CONTROLLER_BANDING_SIZE;
                            // width is the content width, the tape length that bands are cut
                            // along. height is the content height, the pixel count of each raster
                            // line.
                            width = getImageHeight(_pageNumber);
                            height = getImageWidth(_pageNumber);

                            // A page shorter than one band is sent as a single band.
                            if (rowCount > width) {
                                rowCount = width;
                            }
                            // A non-positive size ends the attempt through done() with status 0
                            // and no abort callback.
                            if((width <= 0) || (height <= 0)) {
                                LWPrintLogger.d("PrintController.executePrint", "Print SDK error! Illegal form data.");
                                done(connectStatus, deviceStatus);
                                return connectStatus;
                            }

                            int contentMargin = getContentMargin(_pageNumber);
                            if (sendPageEnvironmentCommand(width, height, contentMargin) == false) {
                                LWPrintLogger.d("PrintController.executePrint", "send(Environment) communication error error");
                                connectStatus = -6;
                                if (isResumeJobStatus(connectStatus) == false) {
                                    if (notify) {
                                        notifyAbortPrintJob(connectStatus, deviceStatus);
                                    }
                                }
                                done(connectStatus, deviceStatus);
                                return connectStatus;
                            }

                            int nrow = 0;
                            // Progress added per full band. For example, a width of 2500 gives a
                            // step of 0.4096, so progress reads about 0.41, then 0.82, then the
                            // min caps it at 1.0.
                            float step = ((float)rowCount)/width;

                            for (row = 0; row < width; row += nrow) {
                                nrow = rowCount;

                                if ((row + nrow) > width) {
                                    nrow = width - row;
                                }
                                LWPrintLogger.d("PrintController.executePrint", "banding loop row: " + row + ", rowCount: " + nrow + ", width: " + width + ", step: " + Float.toString(step) + ", _jobProgress: " + Float.toString(_jobProgress));

                                bitmapData = getImageData(_pageNumber, row, nrow);
                                if(bitmapData == null) {
                                    done(connectStatus, deviceStatus);
                                    return connectStatus;
                                }

                            // rasterdata designation

                                int expand = 8;

                                // Eight pixels are packed per byte, rounding up, so a height of
                                // 100 needs 13 bytes. Each line also gets the 8-byte header from
                                // makeRasterCommand, which sets the band buffer size.
                                int width8 = (height + 7) / expand;
                                ByteBuffer rasterData = ByteBuffer.allocate(nrow * (width8 + 8));

                                byte[] srcBuf  = new byte[height];
                                byte[] destBuf = new byte[width8];

                                int heightLoop;
                                for (heightLoop = 0; heightLoop < nrow; ++heightLoop) {
                                    // Row heightLoop of the band starts at height * heightLoop,
                                    // matching the row stride that getImageData writes.
                                    System.arraycopy(bitmapData, height * heightLoop, srcBuf, 0, height);

                                    // A conversion failure is reported whenever notify is set,
                                    // because -4 is never checked for resume.
                                    int result = _commandFilter.convertBitmapToRaster(height, 1, srcBuf, destBuf);
                                    if(result != 0) {
                                        connectStatus = -4;
                                        LWPrintLogger.d("PrintController.executePrint", "banding loop " + "rasterData bitmapToRaster error.");
                                        if (notify) {
                                            notifyAbortPrintJob(connectStatus, deviceStatus);
                                        }
                                        done(connectStatus, deviceStatus);
                                        return connectStatus;
                                    }

                                    rasterData.put(makeRasterCommand(height));
                                    rasterData.put(destBuf);
                                }

                                // send rasterdata

                                sendRaster = true;

                                // The buffer is allocated at its full size, so its position is the
                                // number of bytes actually written.
                                if (_connection.send(rasterData.array(), rasterData.position(), true) == false) {
                                    connectStatus = -6;
                                    if (isResumeJobStatus(connectStatus) == false) {
                                        LWPrintLogger.d("PrintController.executePrint", "send(raster) communication error");
                                        if (notify) {
                                            notifyAbortPrintJob(connectStatus, deviceStatus);
                                        }
                                    }
                                    done(connectStatus, deviceStatus);
                                    return connectStatus;
                                }

                                // For the listed model numbers, the thread sleeps 500ms after each
                                // band before the status is read.
                                switch (_modelNumber) {
                                    case LWPrintModelNumber.ModelNumberLW600P:
                                    case LWPrintModelNumber.ModelNumberOK600P:
                                    case LWPrintModelNumber.ModelNumberLWPX400:
                                    case LWPrintModelNumber.ModelNumberLWC610:
                                    case LWPrintModelNumber.ModelNumberLWZ710:
                                    case LWPrintModelNumber.ModelNumberMP100:
                                        try{Thread.sleep(500);}catch(Exception e){}
                                        break;
                                }

                                // Status read after each band through the processing reader, which
                                // is evaluated as the printing phase. It also updates
                                // _printingPage from PP while the device is feeding or printing.
                                deviceStatus = checkStatusForPrinting(DevicePhase.DevicePhasePrintProcessing);
                                if (deviceStatus != 0) {
                                    if (_LWStatus == null || _LWStatus.get(LabelWriterStatusKeyStatus) == null) {         // ParsingFailure
                                        connectStatus = -6;
                                        if (isResumeJobStatus(connectStatus) == false) {
                                            if (notify) {
                                                notifyAbortPrintJob(connectStatus, 0);
                                            }
                                        }
                                        done(connectStatus, deviceStatus);
                                        return connectStatus;
                                    }
                                    LWPrintLogger.d("PrintController.executePrint", "checkStatusForPrinting error: " + deviceStatus);
                                    connectStatus = -5;
                                    if (isResumeJobStatus(connectStatus) == false) {
                                        if (notify) {
                                            notifyAbortPrintJob(connectStatus, deviceStatus);
                                        }
                                    }
                                    done(connectStatus, deviceStatus);
                                    return connectStatus;
                                }

                                _jobProgress = Math.min(_jobProgress + step, 1.0f);
                                LWPrintLogger.d("PrintController.executePrint", "_jobProgress=" + _jobProgress + ", step=" + step);


                                // A cancel leaves the band loop here. The checks after the page
                                // and copies loops then carry it out to the print-end check, which
                                // skips the end command.
                                if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                                    break;
                                }
                            }                     // End of for (row=0;row<width;row+=nrow) {

                            // The page is abandoned before endPage and the form feed, so a
                            // cancelled or failed page is not ended on the device.
                            if (deviceStatus != 0 || _accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                                break;
                            }
                            _drawCallback.endPage();

                            LWPrintLogger.d("PrintController.executePrint", "Form Feed");

                            // A single form-feed byte ends each page on the device.
                            byte[] ff = {0x0c};
                            if (_connection.send(ff, ff.length) == false) {
                                connectStatus = -6;
                                LWPrintLogger.d("PrintController.executePrint", "send(FF) communication error error");
                                if (isResumeJobStatus(connectStatus) == false) {
                                    if (notify) {
                                        notifyAbortPrintJob(-6, deviceStatus);
                                    }
                                }
                                done(connectStatus, deviceStatus);
                                return connectStatus;
                            }
                        }         // End of page loop

                        // A device error left over after the pages ends a Bluetooth job with a -5
                        // abort. Other connections jump to the print-end check and its status
                        // wait.
                        if (deviceStatus != 0 ) {
                            LWPrintLogger.d("PrintController.executePrint", "cover error hook. CS=" + connectStatus + " / DS=" + deviceStatus);

                            if (isBlueToothConnection()) {
                                if (notify) {
                                    notifyAbortPrintJob(-5, deviceStatus);
                                }
                                done(connectStatus, deviceStatus);
                                return connectStatus;
                            }
                            else {
                                break sendJob;
                            }
                        }

                        if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                            break sendJob;
                        }

                        // Later copies always start from page 1.
                        _resumePageNumber = 1;
                    }                     // End of copies loop
                } // End of sendJob

                // Counters are set to the last copy and page, so the counting in
                // getPageNumberOfPrinting below level 3 reports the full job. For example, with 3
                // pages and 2 copies it reports 3 + 1 × 3 = 6.
                _copies = _copiesParam - 1;
                _pageNumber = pages;

                // If no band was sent, the print-end command and its wait are skipped.
                if (sendRaster == false) {
                    done(connectStatus, deviceStatus);
                    return connectStatus;
                }

                {         // For close "Print End check"
                    LWPrintLogger.d("PrintController.executePrint", "Print End check");

                    notifyChangePrintJobPhase(LWPrintPrintingPhase.WaitingForPrint);

                    if(connectStatus == 0) {

                        // A cancelled job skips the end command, but it still waits in
                        // checkStatusForAfterPrint, which resets the printer on cancel.
                        if (_accessManager.isCancelRequest(_cancelRequest, _LWStatus) == false) {

                            if (_connection.send(OPERATION_SEND_PRINT_END, OPERATION_SEND_PRINT_END.length) == false) {
                                {
                                    connectStatus = -6;
                                    LWPrintLogger.d("PrintController.executePrint", "send(Print End) communication error error");
                                    if (isResumeJobStatus(connectStatus) == false) {
                                        if (notify) {
                                            notifyAbortPrintJob(connectStatus, deviceStatus);
                                        }
                                    }
                                    done(connectStatus, deviceStatus);
                                    return connectStatus;
                                }
                            }
                        }
                        deviceStatus = checkStatusForAfterPrint(DevicePhase.DevicePhasePrinting);
                        if (deviceStatus != 0) {
                            // A resumable after-print error is not reported here. The status map
                            // is left for doPrint's resume check.
                            if (isResumeJobStatus(connectStatus) == false) {
                                if (_LWStatus == null || _LWStatus.get(LabelWriterStatusKeyStatus) == null) {
                                    // Communication error
                                    connectStatus = -6;
                                    if (isResumeJobStatus(connectStatus) == false) {
                                        if (notify) {
                                            notifyAbortPrintJob(connectStatus, 0);
                                        }
                                    }
                                }
                                else {
                                    LWPrintLogger.d("PrintController.executePrint", "checkStatusForAfterPrint error");
                                    if (notify) {
                                        notifyAbortPrintJob(-5, deviceStatus);
                                    }
                                }
                            }
                        }
                    }
                }         // For close "Print End check"
            }
        }

        // post process

        done(connectStatus, deviceStatus);
        return connectStatus;
    }

    //
    // post process
    //
    private void done(int connectStatus, int deviceStatus) {

        // Shared cleanup for executePrint. It ends the draw job, updates the resume counters
        // (except on Bluetooth), waits out device errors, clears the status request, then closes
        // the connection and releases access.
        _drawCallback.endJob();

        LWPrintLogger.d("PrintController.executePrint", "Print Done. CS=" + connectStatus + " / DS=" + deviceStatus);

        // On Bluetooth connections, the device page count is not added to the resume counters.
        if (isBlueToothConnection() == false) {

            checkPrintingPageForResume();
        }

        // A device error on a working connection resets the printer and, except for status 0x23,
        // waits for idle.
        if ((deviceStatus != 0) && (connectStatus == 0)) {
            resetPrinterWait();
            if (deviceStatus != 0x23)
                idleWait();
        }

        // The status request is not cleared when the attempt ended with -6.
        if (connectStatus != -6) {
            if (_accessManager.resetRequestStatus() == false) {
                LWPrintLogger.d("PrintController.executePrint", "Request status command error");
                notifyAbortPrintJob(-6, deviceStatus);
            }
        }

        _connection.printProcessing = false;
        _connection.close();
        _accessManager.releaseAccess();
        _jobProgress = 0.0f;

        LWPrintLogger.d("PrintController.executePrint", "DeviceAccessStatusDisconnectionSuccess");
    }

    /**
     * Reads a fresh status through printerStatusAccess and returns an operation mode value. -6 is
     * passed through, and -1 is returned when ST is missing. The mode is also stored under the
     * Operation key.
     */
    private int checkStatusForBeforePrint(DemandOperation operation) {

        _LWStatus = printerStatusAccess();

        if ((_LWStatus != null) && _LWStatus.containsKey(LabelWriterStatusKeyOperationStatus)) {
            if (_LWStatus.get(LabelWriterStatusKeyOperationStatus).intValue() == -6) {
                return -6;
            }
        }

        // Returns -1 when the reply has no ST key. That includes every other failed access, since
        // printerStatusAccess then fills in only the Operation key.
        if ((_LWStatus == null) || (_LWStatus.get(LabelWriterStatusKeyStatus) == null)) {
            return -1;
        }

        // Missing tape entries are filled with 0, so CommandFilter always receives all four tape
        // values.
        if(_LWStatus.containsKey(LabelWriterStatusKeyTapeWidth) == false) {
            _LWStatus.put(LabelWriterStatusKeyTapeWidth, 0);
        }
        if(_LWStatus.containsKey(LabelWriterStatusKeyTapeKind) == false) {
            _LWStatus.put(LabelWriterStatusKeyTapeKind, 0);
        }
        if(_LWStatus.containsKey(LabelWriterStatusKeyInkRibbon) == false) {
            _LWStatus.put(LabelWriterStatusKeyInkRibbon, 0);
        }
        if(_LWStatus.containsKey(LabelWriterStatusKeyTapeOption) == false) {
            _LWStatus.put(LabelWriterStatusKeyTapeOption, 0);
        }
        if(_LWStatus.containsKey(LabelWriterStatusKeyOperationStatus) == false) {
            _LWStatus.put(LabelWriterStatusKeyOperationStatus, 0);
        }

        int status = 0;
        if(_LWStatus.containsKey(LabelWriterStatusKeyStatus)) {
            status = _LWStatus.get(LabelWriterStatusKeyStatus).intValue();
        }
        int errCode = 0;
        if(_LWStatus.containsKey(LabelWriterStatusKeyError)) {
            errCode = _LWStatus.get(LabelWriterStatusKeyError).intValue();
        }

        Map<String, Integer> lwstatus = new HashMap<String, Integer>();
        lwstatus.put(LabelWriterStatusKeyTapeWidth, _LWStatus.get(LabelWriterStatusKeyTapeWidth));
        lwstatus.put(LabelWriterStatusKeyTapeKind, _LWStatus.get(LabelWriterStatusKeyTapeKind));
        lwstatus.put(LabelWriterStatusKeyInkRibbon, _LWStatus.get(LabelWriterStatusKeyInkRibbon));
        lwstatus.put(LabelWriterStatusKeyTapeOption, _LWStatus.get(LabelWriterStatusKeyTapeOption));
        _commandFilter.setLwStatus(lwstatus);

        OperationMode mode = OperationMode.OperationModeContinue;
        // After a resume, a print demand that finds the same non-zero ER as the suspend is given
        // the device-error reprint mode instead of asking CommandFilter. For example, a job
        // suspended on ER 5 that still reads 5 gets this mode.
        if (_resumeJob == true &&
            _lastSuspendJobStatusError == errCode &&
            _lastSuspendJobStatusError != 0 &&
            operation == DemandOperation.DemandOperationPrint) {

            mode = OperationMode.OperationModeDeviceErrorReprint;
        }
        else {

            PrintCoreModelNumber printCoreModelNumber = (PrintCoreModelNumber.valueOf(_modelNumber) == null) ? PrintCoreModelNumber.PrintCoreModelNumberLW1000P : PrintCoreModelNumber.valueOf(_modelNumber);
            mode = _commandFilter.getOperationFromStatus(operation,
                                                         DevicePhase.DevicePhaseIdle,
                                                         PrintCoreStatus.valueOf(status),
                                                         PrintCoreDeviceStatus.valueOf(errCode),
                                                         printCoreModelNumber);
        }

        _LWStatus.put(LabelWriterStatusKeyOperationStatus, mode.getValue());

        return mode.getValue();
    }

    /**
     * Returns an operation mode for the current status, or -1 without an ST value. The processing
     * phase reads through getPrinterStatusProcessing with the previous map and is then evaluated
     * as the printing phase.
     */
    private int checkStatusForPrinting(DevicePhase phase) {

        DevicePhase ph = phase;

        if (ph == DevicePhase.DevicePhasePrintProcessing) {
            ph = DevicePhase.DevicePhasePrinting;
            _LWStatus = _accessManager.getPrinterStatusProcessing(_LWStatus);
        }
        else {
            _LWStatus = _accessManager.getPrinterStatus();
        }

        if ((_LWStatus == null) || (_LWStatus.containsKey(LabelWriterStatusKeyStatus) == false)) {
            return -1;
        }

        int status = 0;
        if(_LWStatus.containsKey(LabelWriterStatusKeyStatus)) {
            status = _LWStatus.get(LabelWriterStatusKeyStatus).intValue();
        }
        int errCode = 0;
        if(_LWStatus.containsKey(LabelWriterStatusKeyError)) {
            errCode = _LWStatus.get(LabelWriterStatusKeyError).intValue();
        }

        DemandOperation operation = DemandOperation.DemandOperationPrint;
        // Only the tape-feeding phase is checked as a tape feed demand; every other phase counts
        // as printing.
        if (ph == DevicePhase.DevicePhaseTapeFeeding) {
            operation = DemandOperation.DemandOperationTapeFeed;
        }

        // In any phase except printing, a feeding or printing device has its PP count copied and
        // _printStart set. The PP entry must then be present, because it is unboxed directly.
        if ((phase != DevicePhase.DevicePhasePrinting) &&
            (status == PrintCoreStatus.PrintCoreStatusFeeding.getIntValue() ||
             status == PrintCoreStatus.PrintCoreStatusPrinting.getIntValue())) {
            _printingPage = _LWStatus.get(LabelWriterStatusKeyPrintPage).intValue();
            _printStart = true;
        }

        LWPrintLogger.d(TAG, "checkStatusForPrinting: ST:" + status + " ER:" + errCode + " _printingPage:" + _printingPage);

        PrintCoreModelNumber printCoreModelNumber = (PrintCoreModelNumber.valueOf(_modelNumber) == null) ? PrintCoreModelNumber.PrintCoreModelNumberLW1000P : PrintCoreModelNumber.valueOf(_modelNumber);
        OperationMode mode = _commandFilter.getOperationFromStatus(operation,
                                                                   ph,
                                                                   PrintCoreStatus.valueOf(status),
                                                                   PrintCoreDeviceStatus.valueOf(errCode),
                                                                   printCoreModelNumber);
        _LWStatus.put(LabelWriterStatusKeyOperationStatus, mode.getValue());

        return mode.getValue();
    }

    /**
     * Polls every 50ms, with no time limit, after an initial 500ms pause. It returns 0 on idle
     * without error, 0 on idle after a cancel, a mode value on an uncancelled error, and -1 when
     * the status cannot be read. Until the device has been seen feeding or printing, an idle reply
     * does not end the loop.
     */
    private int checkStatusForAfterPrint(DevicePhase phase) {
        LWPrintLogger.d(TAG, "checkStatusForAfterPrint: " + phase.getIntValue());

        PrintCoreModelNumber printCoreModelNumber = (PrintCoreModelNumber.valueOf(_modelNumber) == null) ? PrintCoreModelNumber.PrintCoreModelNumberLW1000P : PrintCoreModelNumber.valueOf(_modelNumber);

        boolean changeStatus = false;
        boolean resetPrinter = false;

        try { Thread.sleep(500); } catch (InterruptedException e) {}

        while(true) {
            _LWStatus = _accessManager.getPrinterStatusForAfterPrint();

            // Only print jobs handle a cancel here. On the first cancel seen, the printer is
            // reset, the status request is set again, and error reading switches to ER2.
            if ((_printing == true) && _accessManager.isCancelRequest(_cancelRequest, _LWStatus)) {
                LWPrintLogger.d(TAG, "checkStatusForAfterPrint: [[[CANCEL]]]");
                if (resetPrinter == false) {
                    LWPrintLogger.d(TAG, "checkStatusForAfterPrint: ResetPrinter");
                    resetPrinterWait();
                    resetPrinter = true;

                    if (_accessManager.setRequestStatus() == false) {
                        LWPrintLogger.d(TAG, "Request status command error");
                        return -1;
                    }
                    changeStatus = true;
                }
            }

            if ((_LWStatus == null) || (_LWStatus.containsKey(LabelWriterStatusKeyStatus) == false)) {
                return -1;
            }

            int status = 0;
            if(_LWStatus.containsKey(LabelWriterStatusKeyStatus)) {
                status = _LWStatus.get(LabelWriterStatusKeyStatus).intValue();
            }
            int errCode = 0;

            if (changeStatus == false) {
                if(_LWStatus.containsKey(LabelWriterStatusKeyError)) {
                    errCode = _LWStatus.get(LabelWriterStatusKeyError).intValue();
                }
            }
            else {
                // After the cancel reset, the error comes from ER2 instead of ER.
                if(_LWStatus.containsKey(LabelWriterStatusKeyErrorRemain)) {
                    errCode = _LWStatus.get(LabelWriterStatusKeyErrorRemain).intValue();
                }
            }

            LWPrintLogger.d(TAG, "checkStatusForAfterPrint: ST:" + status + " ER:" + errCode + " Printing:" + _printingPage);
            // Once set, this stays true. For example, a first poll that finds the device idle but
            // not yet started keeps waiting; a later printing reply sets it, and the next idle
            // reply with no error returns 0.
            if (status == PrintCoreStatus.PrintCoreStatusFeeding.getIntValue() ||
                status == PrintCoreStatus.PrintCoreStatusPrinting.getIntValue()) {

                changeStatus = true;
                _printStart = true;
            }
            LWPrintLogger.d(TAG, "checkStatusForAfterPrint: _printing=" + _printing + ", _cancelRequest=" + _cancelRequest + ", changeStatus=" + changeStatus);

            if (changeStatus) {
                // PP must be present once changeStatus is set, because it is unboxed directly.
                _printingPage = _LWStatus.get(LabelWriterStatusKeyPrintPage).intValue();
                LWPrintLogger.d(TAG, "checkStatusForAfterPrint: _printingPage=" + _printingPage);

                if (status == PrintCoreStatus.PrintCoreStatusIdle.getIntValue() && errCode == PrintCoreDeviceStatus.PrintCoreDeviceStatusNoError.getIntValue()) {
                    LWPrintLogger.d(TAG, "checkStatusForAfterPrint: return LWPrintStatusError.NoError");
                    return 0;
                }

                if (_cancelRequest == true && status == PrintCoreStatus.PrintCoreStatusIdle.getIntValue()) {
                    LWPrintLogger.d(TAG, "checkStatusForAfterPrint: return LWPrintStatusError.NoError");
                    return 0;
                }
            }


            // Errors during a cancel are not reported and the loop keeps waiting for idle.
            if (errCode != PrintCoreDeviceStatus.PrintCoreDeviceStatusNoError.getIntValue() && _cancelRequest == false) {

                DemandOperation op = DemandOperation.DemandOperationPrint;
                if (phase == DevicePhase.DevicePhaseTapeFeeding) {
                    op = DemandOperation.DemandOperationTapeFeed;
                }

                OperationMode mode = _commandFilter.getOperationFromStatus(op,
                                                             phase,
                                                             PrintCoreStatus.valueOf(status),
                                                             PrintCoreDeviceStatus.valueOf(errCode),
                                                             printCoreModelNumber);
                _LWStatus.put(LabelWriterStatusKeyOperationStatus, mode.getValue());
                LWPrintLogger.d(TAG, "checkStatusForAfterPrint: return " + mode.getValue());

                // A tape eject error during printing counts as every page done. For example, 3
                // pages and 2 copies give _printingPage 5, which getPageNumberOfPrinting turns
                // into 6.
                if (errCode == PrintCoreDeviceStatus.PrintCoreDeviceStatusTapeEjectError.getIntValue() && _printing && _drawCallback != null) {

                    int numberOfPages = _drawCallback.getNumberOfPages();
                    if (numberOfPages > 0) {
                        // All completed
                        _printingPage = _copiesParam * numberOfPages - 1;
                    }
                }
                return mode.getValue();
            }

            try { Thread.sleep(50); } catch (InterruptedException e) {}
        }
    }

    private void checkPrintingPageForResume() {

        // Runs only after the device has reported feeding or printing. It then refreshes PP once
        // more, adds it to the running total under the lock, and derives where to restart. For
        // example, a total of 4 with 3 pages gives copy index 1, page 2.
        if (_printStart) {
            Map<String,Integer> lwStatus;
            lwStatus = _accessManager.getPrinterStatus();
            if (lwStatus != null && lwStatus.containsKey(LabelWriterStatusKeyPrintPage)) {
                _printingPage = lwStatus.get(LabelWriterStatusKeyPrintPage).intValue();
                LWPrintLogger.d(TAG, "checkPrintingPageForResume: _printingPage=" + _printingPage);
            }

            synchronized (lock) {
                _totalPrintingPage += _printingPage;
                _printingPage = 0;
            }
            int numberOfPages = _drawCallback.getNumberOfPages();
            if (numberOfPages > 0) {
                _resumeCopiesNumber = _totalPrintingPage / numberOfPages;
                _resumePageNumber = (_totalPrintingPage % numberOfPages) + 1;
            }
            else {
                // With no pages, the restart point goes back to the first copy and page.
                _resumeCopiesNumber = 0;
                _resumePageNumber = 1;
            }
        }
    }

    private void resetPrinterWait() {
        LWPrintLogger.d(TAG, "resetPrinterWait...");
        // After the reset command, the port status is polled until it is true or 10s have passed;
        // the timeout is not reported.
        _accessManager.resetPrinter();
        {
            long start = System.currentTimeMillis();
            while(_accessManager.getPortStatus() == false) {
                if ((System.currentTimeMillis() - start) > RESET_PRINTER_TIMEOUT) break;
            }
        }
        LWPrintLogger.d(TAG, "resetPrinterWait done");
    }

    private void idleWait() {
        LWPrintLogger.d(TAG, "idleWait...");
        // If the status request cannot be set, the method returns without waiting.
        if (_accessManager.setRequestStatus() == false) {
            LWPrintLogger.d(TAG, "idleWait command error");
            return;
        }

        long start = System.currentTimeMillis();
        // Polls every 200ms until ST shows idle or 10s pass. A missing or null ST value just keeps
        // it polling.
        while (true) {
            Map<String,Integer> lwStatus = _accessManager.getPrinterStatus();
            if (lwStatus != null && lwStatus.containsKey(LabelWriterStatusKeyStatus) &&  (lwStatus.get(LabelWriterStatusKeyStatus) != null))
            {
                int status = lwStatus.get(LabelWriterStatusKeyStatus).intValue();
                if(status == PrintCoreStatus.PrintCoreStatusIdle.getIntValue()) {
                    return;
                }
            }
            try{Thread.sleep(200);}catch(Exception e){}
            if ((System.currentTimeMillis() - start) > RESET_PRINTER_TIMEOUT) break;
        }
        LWPrintLogger.d(TAG, "idleWait done");
    }

    private boolean waitForUserRequest(int connectionStatus) {
        _resumeRequest = false;
        boolean result = false;

        int deviceStatus = 0;
        // _LWStatus is non-null here because doPrint returns before calling this when it is null.
        // The ER value is saved for the reprint check in checkStatusForBeforePrint.
        if(_LWStatus.containsKey(LabelWriterStatusKeyError)) {
            deviceStatus = _LWStatus.get(LabelWriterStatusKeyError).intValue();
        }
        _lastSuspendJobStatusError = deviceStatus;

        LWPrintLogger.d(TAG, "waitForUserRequest: StatusErrorTapeEnd error. Page : [" + _printingPage + "]");
        // The connection status is passed as the error status and ER as the device status.
        notifySuspendPrintJob(connectionStatus, deviceStatus);

        while (true) {
            if ((_cancelRequest == true) || (_resumeRequest == true)) {
                break;
            }
            try{Thread.sleep(200);}catch(Exception e){}
        }
        // If resume and cancel are both set, resume wins and the caller retries.
        if (_resumeRequest == true) {
            result = true;
        }
        _resumeRequest = false;
        return result;
    }

    private boolean waitForTapeWidthConfirm() {
        _resumeRequest = false;
        boolean result = false;

        // TW must be present, as checkStatusForBeforePrint ensures. Its code is turned into a tape
        // width value for the callback. Without a tapeWidthDelegate, nothing is notified and the
        // loop waits only for cancelPrint or resumeOfPrint.
        PrintCoreTapeWidth tapeWidth = _commandFilter.getTapeWidthFromLWStatusTWCode(_LWStatus.get(LabelWriterStatusKeyTapeWidth).intValue());
        int tapeCode = tapeWidth.getIntValue();
        LWPrintLogger.d(TAG, "waitForTapeWidthConfirm: tapeWidth=" + tapeCode);
        notifyConfirmTapeWidth(tapeCode);

        while(true) {
            if ((_cancelRequest == true) || (_resumeRequest == true)) {
                break;
            }
            try{Thread.sleep(200);}catch(Exception e){}
        }
        if (_resumeRequest == true) {
            result = true;
        }
        _resumeRequest = false;
        return result;
    }

    private boolean isResumeJobStatus(int connectionStatus) {
        boolean result = false;
        // Resumable only when there is no cancel and the product supports resuming. Then it
        // returns true when the stored mode is the reprint mode or the connection status is -6.
        if (!_cancelRequest) {
            if (_resumeJobSupport) {

                if (_LWStatus != null && _LWStatus.containsKey(LabelWriterStatusKeyOperationStatus) && (_LWStatus.get(LabelWriterStatusKeyOperationStatus) != null)) {
                    if (_LWStatus.get(LabelWriterStatusKeyOperationStatus).intValue() == OperationMode.OperationModeReprint.getValue()) {
                        result = true;
                    }
                }

                if (connectionStatus == -6) {
                    result = true;
                }
            }
        }
        return result;
    }

    private void waitForStatusProcess() {
        long start = System.currentTimeMillis();
        // Polls every 100ms and gives up after 30s, even if the fetch is still running.
        while (_statusFetching == true) {
            if ((System.currentTimeMillis() - start) > WAIT_FOR_STATUS_PROCESS_TIMEOUT) break;
            try { Thread.sleep(100); } catch (InterruptedException e) {}
        }
    }

    private boolean sendJobEnvironmentCommand() {
        byte control[] = new byte[PRINT_CONTROLLER_BANDING_SIZE];

        int ret = 0;
        // CommandFilter fills the buffer and returns the length used, and only that many bytes are
        // sent.
        ret = _commandFilter.createJobEnvironmentCommand(control);

        return _connection.send(control, ret);
    }

    private boolean sendPageEnvironmentCommand(int length, int width, int margin) {

        byte control[] = new byte[PRINT_CONTROLLER_BANDING_SIZE];

        int ret = 0;
        // length is the content width along the tape, width is the content height, and margin is
        // the callback's content margin for the page.
        ret = _commandFilter.createPageEnvironmentCommand(control, length, width, margin, _commandLevel);

        return _connection.send(control, ret);
    }

    /**
     * Builds the 8-byte header placed before each packed raster line. The last two bytes carry the
     * pixel count low byte first, so 300 (0x012C) gives 0x2C then 0x01.
     */
    private byte[] makeRasterCommand(int width) {
        int index = 0;
        byte[] rasterData = new byte[8];

        rasterData[index++] = 0x1b;
        rasterData[index++] = 0x2e;

        rasterData[index++] = 0;
        rasterData[index++] = 0;
        rasterData[index++] = 0;

        rasterData[index++] = 0x01;
        rasterData[index++] = (byte)(width & 0x00ff);
        rasterData[index++] = (byte)((width >> 8) & 0x00ff);

        return rasterData;
    }

    private Map<String, Integer> convertToIntegerMap(Map<String, Object> dict) {

        Map<String, Integer> integerMap = new HashMap<String, Integer>();

        // Integer values are kept, Boolean values become 1 or 0, and other types such as Double or
        // String are left out of the result.
        for(Map.Entry<String, Object> e : dict.entrySet()) {
            int value = 0;
            Object obj = e.getValue();
            if (obj instanceof Integer) {
                value = ((Integer)obj).intValue();
                integerMap.put(e.getKey(), value);
            }
            else if (obj instanceof Boolean) {
                value = ((Boolean)obj).booleanValue() ? 1 : 0;
                integerMap.put(e.getKey(), value);
            }
        }

        return integerMap;
    }

    private boolean isBlueToothConnection() {

        LWPrintLogger.d("PrintController.isBlueToothConnection", "_connection = " + _connection.getClass().getSimpleName());
         LWPrintLogger.d("PrintController.isBlueToothConnection", "_accessManager = " + _accessManager.getClass().getSimpleName());
         LWPrintLogger.d("PrintController.isBlueToothConnection", "isBlueTooth = " + (_connection instanceof DeviceConnectionBluetooth));

        // The connection's runtime class decides; other connection types, including offline, count
        // as not Bluetooth.
        return (_connection instanceof DeviceConnectionBluetooth);
    }
}
