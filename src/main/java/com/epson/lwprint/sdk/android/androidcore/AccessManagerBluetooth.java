/*
 * Bluetooth variant of the printer access manager: it sends fixed command sequences over its
 * DeviceConnection to start, stop or reset status reporting, then reads text status blocks back
 * and turns them into a key-to-integer map. getPrinterStatus pulls data through
 * getPrinterStatusSub, which gathers received chunks until a complete 64-byte block that starts
 * with '@' and ends in 0xFF is found. That block's "KEY:xx" hex fields are parsed, then ER and ER2
 * are replaced by the highest-priority error seen anywhere in the received text. The _isPrint and
 * _isAfterPrint flags, set and cleared by the request, reset and release methods, choose the
 * receive timeout.
 */
package com.epson.lwprint.sdk.android.androidcore;

import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.LWPrintUtil;
import com.epson.lwprint.sdk.core.command.PrintCoreStatus;
import com.epson.lwprint.sdk.core.command.PrintCoreTapeWidth;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AccessManagerBluetooth extends AccessManager {

    private final String TAG = getClass().getSimpleName();

    /**
     * Timeouts passed to receiveAll: the read timeout while _isPrint is set, the after-print
     * timeout once _isAfterPrint is also set, and 0 when not printing.
     */
    protected static final int ACCESS_MANAGER_READ_TIMEOUT_BLUETOOTH = 300 * 1000;
    protected static final int ACCESS_MANAGER_AFTER_PRINT_TIMEOUT_BLUETOOTH = 30 * 1000;
    /**
     * True from setRequestStatus until resetRequestStatus or releaseAccessForStatus; it selects a
     * nonzero timeout and skips the Bluetooth check in getPrinterStatus when an empty map comes
     * back.
     */
    protected boolean _isPrint;
    /**
     * Set by getPrinterStatusForAfterPrint and cleared only in releaseAccess, so every later
     * status read keeps the shorter timeout until the session is released.
     */
    protected boolean _isAfterPrint;
    /**
     * Error codes in priority order for updateStatusBuffer: a lower index wins, while a nonzero
     * code missing from this list beats every listed one.
     */
    private int[] _statusERPriorityList = {0x01, 0x30, 0x15, 0x21, 0x06, 0x20, 0x22,};

    public AccessManagerBluetooth(DeviceConnection deviceConnection) {
        super(deviceConnection);
    }

    /**
     * Disconnect printer access
     *
     * @return DeviceAccessStatus.DeviceAccessStatusDisconnectionSuccess
     */
    @Override
    public DeviceAccessStatus releaseAccess() {
        // Clearing the after-print flag makes the next print session wait with the long read
        // timeout again.
        _isAfterPrint = false;
        return DeviceAccessStatus.DeviceAccessStatusDisconnectionSuccess;
    }

    /**
     * Request printer status
     */
    @Override
    public boolean setRequestStatus() {
        //Set status request command
        _isPrint = true;
        byte[] request = {0x1b, 0x7b, 0x05, 0x51, 0x05, 0x00, 0x56, 0x7d};
        // _isPrint is already true even if this send fails; the caller only sees the send result.
        return deviceConnection.send(request, request.length);
    }

    /**
     * Reset printer status
     *
     * @return true on success
     */
    @Override
    public boolean resetRequestStatus() {
        //Set status reset command
        _isPrint = false;
        //Set the initial command
        byte[] request = {0x1b, 0x7b, 0x05, 0x51, 0x00, 0x00, 0x51, 0x7d};
        boolean result = deviceConnection.send(request, request.length);
        if (result) {
            // Reads back the printer's answer to the reset with a 0 timeout (since _isPrint is now
            // false) and discards the map; only the send result is returned.
            this.getPrinterStatus();
        }
        return result;
    }

    /**
     * Request printer status access for using independently from normal connection process
     */
    @Override
    public DeviceAccessStatus requestAccessForStatus() {
        if (deviceConnection.open()) {
            //Set status reset command
            _isPrint = false;
            //Set the initial command
            byte[] request = {0x1b, 0x7b, 0x05, 0x51, 0x00, 0x00, 0x51, 0x7d};
            // The send result is ignored, so success is reported whenever the port opened.
            deviceConnection.send(request, request.length);

            return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
        }
        return DeviceAccessStatus.DeviceAccessStatusPortOpenError;
    }

    /**
     * Disconnect printer status access
     *
     * @return DeviceAccessStatus.DeviceAccessStatusDisconnectionSuccess on success
     */
    @Override
    public DeviceAccessStatus releaseAccessForStatus() {
        //Set status reset command
        _isPrint = false;
        if (deviceConnection.close()) {
            return DeviceAccessStatus.DeviceAccessStatusDisconnectionSuccess;
        } else {
            return DeviceAccessStatus.DeviceAccessStatusConnectionFailure;
        }
    }

    /**
     * Get printer status
     *
     * @return Dictionary of status
     */
    @Override
    public Map<String, Integer> getPrinterStatus() {
        Map<String, Integer> status = getPrinterStatusSub();

        //Checking bluetooth setting
        if (status == null || (status.isEmpty() && _isPrint == false)) {
            if (deviceConnection instanceof DeviceConnectionBluetooth) {
                DeviceConnectionBluetooth dcBluetooth = (DeviceConnectionBluetooth) deviceConnection;
                if (dcBluetooth.isDeviceEnabled() == false) {
                    LWPrintLogger.d(TAG, "Bluetooth is disabled or the device is not paired.");
                    return null;
                }
            }
        }

        return status;
    }

    /**
     * Get printer status
     *
     * @return Dictionary of status
     */
    @Override
    public Map<String, Integer> getPrinterStatusForAfterPrint() {
        _isAfterPrint = true;
        return this.getPrinterStatus();
    }

    /**
     * Blocks on receiveAll until a full status block is present, parses it with the overridden
     * text parser and then adjusts the error fields from all received lines.
     */
    private Map<String, Integer> getPrinterStatusSub() {
        boolean mode = false;
        Map<String, Integer> status = new HashMap<String, Integer>();
        byte[] data;
        byte[] buff = new byte[1024];

        if (mode == false) {

            byte[] allData = new byte[0];
            //Waiting to receive of status data
            boolean hit = false;

            // Each pass appends the new chunk to allData; an empty or null chunk ends the read
            // with null, dropping any partial data already gathered.
            do {
                //Receive the status data
                data = deviceConnection.receiveAll(_isPrint ?
                        (_isAfterPrint ? ACCESS_MANAGER_AFTER_PRINT_TIMEOUT_BLUETOOTH : ACCESS_MANAGER_READ_TIMEOUT_BLUETOOTH) : 0);

                if (data != null && data.length != 0) {
                    ByteBuffer byteBuf = ByteBuffer.allocate(allData.length + data.length);
                    byteBuf.put(allData);
                    byteBuf.put(data);
                    allData = byteBuf.array();

                    //A single status block is 64 bytes, so take it at once
                    if (data.length == 64 && data[0] == 0x40 && data[63] == -1) {	//0x40 == '@' 0xFF == end command
                        buff = Arrays.copyOfRange(allData, 0, allData.length);
                    }

                    // Scans backward for the last '@' that still has 64 bytes behind it; an '@'
                    // with fewer bytes after it is passed over. Only that one candidate is tested,
                    // and if its byte 63 is not 0xFF the loop receives more. Example: 100 bytes
                    // with '@' at 36 gives 100 - 36 = 64, so allData[99] is checked.
                    for (int i = allData.length - 1; i >= 0; i--) {
                        if (allData[i] == 0x40 && allData.length - i >= 64) {	//0x40 == '@'
                            //Terminator check => don't parse error or status
                            if (allData[i + 63] == -1) { //0xFF == end command
                                buff = Arrays.copyOfRange(allData, i, i + 64);
                                hit = true;
                            }
                            break;
                        }
                    }
                } else {
                    return null;
                }
            } while (!hit);

            LWPrintLogger.d(TAG, "receive data(" + buff.length + "):" + (new String(allData)) + "[ " + LWPrintUtil.toHexString(buff) + " ]");

            // The whole accumulated text, not just the chosen block, feeds updateStatusBuffer, so
            // errors reported in earlier lines still count.
            status = this.parseStatusFromLwStatus(buff);
            updateStatusBuffer(status, allData);

        } else {
            status.put("ST", 0x00);   //status
            status.put("ER", 0x00);   //status(error code)
            status.put("PP", 0);      //percent
        }

        LWPrintLogger.d(TAG, "PrinterStatus:" + status.toString());

        return status;
    }


    @Override
    public void resetPrinter() {
        //Send printer reset command
        byte[] request = {0x1B, 0x7B, 0x03, 0x21, 0x21, 0x7D};
        deviceConnection.send(request, request.length);
    }

    /**
     * Check for print cancellation command
     *
     * @param cancelFlag  Cancel flag
     * @param printStatus Print status
     * @return Message flag
     */
    @Override
    public boolean isCancelRequest(boolean cancelFlag, Map<String, Integer> printStatus) {
        // A cancel request is honoured only while ST reports feeding or printing; in any other
        // state, or with no ST key, false is returned whatever cancelFlag says.
        if (printStatus!= null && printStatus.containsKey("ST")) {
            int st = printStatus.get("ST").intValue();
            if (st == PrintCoreStatus.PrintCoreStatusFeeding.getIntValue() ||
                    st == PrintCoreStatus.PrintCoreStatusPrinting.getIntValue()) {
                return cancelFlag;
            }
        }
        return false;
    }

    @Override
    Map<String, Integer> parseStatusFromLwStatus(byte[] lwStatus) {

        // Treats the 64-byte block as text and reads each "KEY:xx" field by name, so field order
        // does not matter and an absent key yields 0.
        boolean mode = true;

        if (mode) {
            Map<String, Integer> status = new HashMap<String, Integer>();

            //Initialize statusDict
            status.put("PP", 0x00);   //percent
            status.put("ER2", 0x00);   //status(error code2)

            int dt = 0x00;
            //null-terminated rawData
            lwStatus[63] = 0;

            String s = null;
            try {
                s = new String(lwStatus, "UTF-8");
            } catch (Exception e) {
                LWPrintLogger.w(TAG, "", e);
                // On a decoding failure only PP and ER2, both 0, are returned.
                return status;
            }

            //ST:xx
            dt = this.parseStatusCode(s, "ST");
            status.put("ST", dt);   //status
            //ER:xx
            dt = this.parseStatusCode(s, "ER");
            status.put("ER", dt);   //status(error code)
            // ER2 mirrors ER here; updateStatusBuffer later overwrites both with the same
            // priority-chosen code.
            status.put("ER2", dt);  //status(error code2)(copy ER)
            //TW:xx
            dt = this.parseStatusCode(s, "TW");
            status.put("TW", dt);
            //Convert tape width code to tape width value
            PrintCoreTapeWidth tapeWidth = _commandFilter.getTapeWidthFromLWStatusTWCode(dt);
            status.put("StatusKeyTapeWidth", tapeWidth.getIntValue());  //Tape width value
            //TR:xx
            dt = this.parseStatusCode(s, "TR");
            status.put("TR", dt);
            //EI:xx
            dt = this.parseStatusCode(s, "EI");
            status.put("EI", dt);
            //TO:xx
            dt = this.parseStatusCode(s, "TO");
            status.put("TO", dt);
            //IR:xx
            dt = this.parseStatusCode(s, "IR");
            status.put("IR", dt);
            //RR:xx
            dt = this.parseStatusCode(s, "RR");
            status.put("RR", dt);
            //EJ:xx
            dt = this.parseStatusCode(s, "EJ");
            status.put("EJ", dt);
            //WR:xx
            dt = this.parseStatusCode(s, "WR");
            status.put("WR", dt);
            //RV:xx
            dt = this.parseStatusCode(s, "RV");
            status.put("RV", dt);
            //CT:xx
            dt = this.parseStatusCode(s, "CT");
            status.put("CT", dt);
            //OP:xx
            dt = this.parseStatusCode(s, "OP");
            status.put("OP", dt);

            return status;

        } else {
            Map<String, Integer> statusDict = new HashMap<String, Integer>();
            //Initialize statusDict
            statusDict.put("PP", 0x00);   //percent
            statusDict.put("ER2", 0x00);   //status(error code2)

            //null-terminated rawData
            lwStatus[64] = 0;
            String s = null;
            try {
                s = new String(lwStatus, "UTF-8");

            } catch (Exception e) {
                LWPrintLogger.w(TAG, "", e);
            }

            //Read two-digit hex codes at fixed positions
            int dt = 0x00;          //temporary area
            String codestring;
            //ST:xx
            codestring = s.substring(11, 13);
            dt = Integer.parseInt(codestring, 16);
            statusDict.put("ST", dt);   //status
            //ER:xx
            codestring = s.substring(13, 15);
            dt = Integer.parseInt(codestring, 16);
            statusDict.put("ER", dt);   //status(error code)
            //TW:xx
            codestring = s.substring(15, 17);
            dt = Integer.parseInt(codestring, 16);
            statusDict.put("TW", dt);
            //Convert tape width code to tape width value
            PrintCoreTapeWidth tapeWidth = _commandFilter.getTapeWidthFromLWStatusTWCode(dt);
            statusDict.put("StatusKeyTapeWidth", tapeWidth.getIntValue());  //Tape width value
            //TW:xx
            codestring = s.substring(17, 19);
            dt = Integer.parseInt(codestring, 16);
            statusDict.put("TW", dt);
            //TR:xx
            codestring = s.substring(19, 21);
            dt = Integer.parseInt(codestring, 16);
            statusDict.put("TR", dt);
            //EI:xx
            codestring = s.substring(21, 23);
            dt = Integer.parseInt(codestring, 16);
            statusDict.put("EI", dt);

            return statusDict;

        }
    }

    @Override
    public int getBatteryType() {
        return 0;
    }

    @Override
    public void setBatteryType(int batteryType) {
        //Battery type not supported
    }

    /**
     * Finds the last occurrence of identifier and parses the two characters after "XX:" as hex,
     * e.g. "ST:1A" gives index 0, substring(3, 5) = "1A", result 26. The match can fall inside
     * other text, and a short or non-hex tail throws, which updateStatusBuffer catches.
     */
    private int parseStatusCode(String data, String identifier) {
        int code = 0x00;
        int index = data.lastIndexOf(identifier);

        if (index != -1) {
            String codestring = data.substring(index + 3, index + 3 + 2);
            code = Integer.parseInt(codestring, 16);
        }

        return code;
    }


    /**
     * Splits all received bytes into lines and picks one error code for ER and ER2. Example: lines
     * with ER:06 then ER:30 give 0x06 at index 4, then 0x30 at index 1, so 0x30 wins. With ER:00
     * or no ER lines the result is 0.
     */
    protected void updateStatusBuffer(Map<String, Integer> status, byte[] allData) {

        int errAns = 0;
        int er = 0;
        int indexMin = _statusERPriorityList.length;
        int index = 0;

        //Each line is divided and judged whether it is an error
        String[] allStr = new String(allData).split("\n");

        for (int i = 0; i < allStr.length; i++) {
            // Only lines where "ER:" appears after at least one character are considered.
            if (allStr[i].indexOf("ER:") > 0) {
                //ER:xx
                try {
                    er = parseStatusCode(allStr[i], "ER");
                } catch (Exception e) {
                    LWPrintLogger.w(TAG, "updateStatusBuffer: skip data=[" + allStr[i] + "]");
                    // A line whose code cannot be parsed is skipped and scanning continues.
                    continue;
                }

                //Get the index of error priority list
                index = indexOf(_statusERPriorityList, er);
                // A nonzero code outside the priority list ends the scan at once and is used as
                // the answer.
                if (index == -1 && er != 0) {
                    errAns = er;
                    break;
                } else if (index != -1 && index < indexMin) {
                    errAns = (indexMin == -1 ? 0 : er);
                    indexMin = (index == -1 ? indexMin : index);
                }
            }
        }

        //Update error info to status
        if (status.containsKey("ER")) {
            // Both keys are replaced only when the parser already put them, which the text parser
            // does.
            status.put("ER", errAns);
        }

        //Update error info to status
        if (status.containsKey("ER2")) {
            status.put("ER2", errAns);
        }
    }

    /**
     * Linear search returning the first matching position, or -1 when num is absent.
     */
    private int indexOf(int[] dim, int num) {
        for (int i = 0; i < dim.length; i++) {
            if (dim[i] == num) {
                return i;
            }
        }
        return -1;
    }
}
