package com.epson.lwprint.sdk.android.androidcore;

import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.LWPrintProductInformation;
import com.epson.lwprint.sdk.core.command.CommandFilter;
import com.epson.lwprint.sdk.core.command.PrintCoreTapeWidth;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Base access manager in which most operations return fixed results and never touch
 * deviceConnection. Subclasses override them to talk to a real link. Only the two parsers and
 * getIPAddress do real work here.
 */
public class AccessManager {

    private final String TAG = getClass().getSimpleName();

    DeviceConnection deviceConnection;  //open,close,send,receive
    CommandFilter _commandFilter;
    /**
     * Selects the byte layout parseStatusFromLwStatus applies. Only 8, 12, 20, 24 and 78 are
     * recognised; any other value yields just the four zero defaults.
     */
    int statusLength;
    /**
     * Packed with the first octet in the lowest byte; see getIPAddress.
     */
    int ipaddress;  //Device IP address
    boolean processing;

    public AccessManager(DeviceConnection deviceConnection) {
        this.deviceConnection = deviceConnection;
        _commandFilter = new CommandFilter();
    }

    /**
     * Request printer access
     *
     * @return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess
     */
    public DeviceAccessStatus requestAccess() {
        return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
    }

    /**
     * Disconnect to printer
     *
     * @return DeviceAccessStatus.DeviceAccessStatusDisconnectionSuccess
     */
    public DeviceAccessStatus releaseAccess() {
        return DeviceAccessStatus.DeviceAccessStatusDisconnectionSuccess;
    }

    /**
     * Request printer status access for using independently from normal connection process
     */
    public DeviceAccessStatus requestAccessForStatus() {
        return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
    }

    /**
     * Disconnect printer status access
     *
     * @return DeviceAccessStatus.DeviceAccessStatusDisconnectionSuccess
     */
    public DeviceAccessStatus releaseAccessForStatus() {
        return DeviceAccessStatus.DeviceAccessStatusDisconnectionSuccess;
    }

    /**
     * Request printer status
     */
    public boolean setRequestStatus() {
        return true;
    }

    /**
     * Reset printer status
     *
     * @return true on success
     */
    public boolean resetRequestStatus() {
        return true;
    }

    /**
     * Get printer status
     *
     * @return Dictionary of Status
     */
    public Map<String, Integer> getPrinterStatus() {
        // Callers can rely on ST, ER and PP being present, all zero here.
        Map<String, Integer> status = new HashMap<String, Integer>();
        status.put("ST", 0);//status
        status.put("ER", 0);//status(error code)
        status.put("PP", 0);//percent
        return status;
    }

    /**
     * Get device information
     *
     * @return Dictionary of Deviceinfo (null:can't get)
     */
    public Map<String, String> getDeviceInformation() {
        // Null means the information could not be read, so callers must handle it.
        return null;
    }

    /**
     * Get printer status Processing
     *
     * @return Dictionary of Status
     */
    public Map<String, Integer> getPrinterStatusProcessing(Map<String, Integer> status) {
        // The status argument is ignored; a fresh default map is returned.
        return getPrinterStatus();
    }

    /**
     * Get printer status
     *
     * @return Dictionary of Status
     */
    public Map<String, Integer> getPrinterStatusForAfterPrint() {
        return getPrinterStatus();
    }

    /**
     * Resetting a printer
     */
    public void resetPrinter() {

    }

    /**
     * Get port status
     *
     * @return true
     */
    public boolean getPortStatus() {
        return true;
    }

    /**
     * Check for print cancellation command
     *
     * @param cancelFlag  Cancel flag
     * @param printStatus Print status
     * @return Message flag
     */
    public boolean isCancelRequest(boolean cancelFlag, Map<String, Integer> printStatus) {
        // The printer status is not consulted here; the flag passes through unchanged.
        return cancelFlag;
    }

    /**
     * Parse printer status from raw status byte data
     * <p/>
     * <p>
     * Convert byte[] to Map
     * </p>
     *
     * @param lwStatus Raw status byte data
     * @return Statusdicitionary
     */
    Map<String, Integer> parseStatusFromLwStatus(byte[] lwStatus) {

        // lwStatus[3] is read before the length check, so the array needs at least 4 bytes even
        // when statusLength is unrecognised, and at least statusLength bytes otherwise. Byte 0 is
        // never read, and bytes 6 and 7 are skipped in every layout.
        Map<String, Integer> status = new HashMap<String, Integer>();
        //Convert tape width code to tape width value
        PrintCoreTapeWidth tapeWidth = _commandFilter.getTapeWidthFromLWStatusTWCode(lwStatus[3] & 0xff);

        //Initialize statusDict
        status.put("ST", 0);//status T(status)
        status.put("ER", 0);//status(error code)
        status.put("PP", 0);//percent
        status.put("ER2", 0);//status(error code2)

        // In the 8- and 12-byte layouts PP stays 0 and ER2 mirrors ER from byte 2. Only the
        // 20-byte and longer layouts carry PP and a separate ER2 at byte 14.
        if (statusLength == LWPrintProductInformation.FIRST_GENERATION_LENGTH) { //size=8
            status.put("ST", lwStatus[1] & 0xff);     //status

            status.put("ER", lwStatus[2] & 0xff);     //status(error code)
            status.put("TW", lwStatus[3] & 0xff);     //tape width
            status.put("TR", lwStatus[4] & 0xff);     //tape remaining
            status.put("EI", lwStatus[5] & 0xff);     //status(error infomation)
            status.put("StatusKeyTapeWidth", tapeWidth.getIntValue());  //Tape width value

            status.put("ER2", lwStatus[2] & 0xff);    //status(error code2)
        } else if (statusLength == 12) {        //size=12
            status.put("ST", lwStatus[1] & 0xff);     //status

            status.put("ER", lwStatus[2] & 0xff);     //status(error code)
            status.put("TW", lwStatus[3] & 0xff);     //tape width
            status.put("TR", lwStatus[4] & 0xff);     //tape remaining
            status.put("EI", lwStatus[5] & 0xff);     //status(error infomation)
            status.put("TO", lwStatus[8] & 0xff);
            status.put("IR", lwStatus[9] & 0xff);
            status.put("RR", lwStatus[10] & 0xff);
            status.put("EJ", lwStatus[11] & 0xff);    //status(error information for job)
            status.put("StatusKeyTapeWidth", tapeWidth.getIntValue());  //Tape width value

            status.put("ER2", lwStatus[2] & 0xff);    //status(error code2)
        } else if (statusLength == LWPrintProductInformation.WAFFLE_STATUS_LENGTH) {    //size=20
            // Big-endian 16-bit value from bytes 12 and 13, range 0..65535; for example 0x01, 0x2C
            // gives 300.
            int pp = (((lwStatus[12] & 0xff) << 8) + (lwStatus[13] & 0xff));
            status.put("ST", lwStatus[1] & 0xff);     //status

            status.put("ER", lwStatus[2] & 0xff);     //status(error code)
            status.put("TW", lwStatus[3] & 0xff);     //tape width
            status.put("TR", lwStatus[4] & 0xff);     //tape remaining
            status.put("EI", lwStatus[5] & 0xff);     //status(error infomation)
            status.put("TO", lwStatus[8] & 0xff);
            status.put("IR", lwStatus[9] & 0xff);
            status.put("RR", lwStatus[10] & 0xff);
            status.put("EJ", lwStatus[11] & 0xff);    //status(error information for job)
            status.put("PP", pp);           //percent

            status.put("ER2", lwStatus[14] & 0xff);   //status(error code2)
            status.put("EI2", lwStatus[15] & 0xff);   //status(error infomation2)
            status.put("EJ2", lwStatus[16] & 0xff);   //status(error information for job2)
            status.put("TC", lwStatus[17] & 0xff);
            status.put("RC", lwStatus[18] & 0xff);
            status.put("JI", lwStatus[19] & 0xff);
            status.put("StatusKeyTapeWidth", tapeWidth.getIntValue());  //Tape width value
        } else if (statusLength == LWPrintProductInformation.NOTICE_8BIT_MODEL_LENGTH) {    //size=24
            int pp = (((lwStatus[12] & 0xff) << 8) + (lwStatus[13] & 0xff));
            status.put("ST", lwStatus[1] & 0xff);     //status

            status.put("ER", lwStatus[2] & 0xff);     //status(error code)
            status.put("TW", lwStatus[3] & 0xff);     //tape width
            status.put("TR", lwStatus[4] & 0xff);     //tape remaining
            status.put("EI", lwStatus[5] & 0xff);     //status(error infomation)
            status.put("TO", lwStatus[8] & 0xff);
            status.put("IR", lwStatus[9] & 0xff);
            status.put("RR", lwStatus[10] & 0xff);
            status.put("EJ", lwStatus[11] & 0xff);    //status(error information for job)
            status.put("PP", pp);           //percent

            status.put("ER2", lwStatus[14] & 0xff);   //status(error code2)
            status.put("EI2", lwStatus[15] & 0xff);   //status(error information2)
            status.put("EJ2", lwStatus[16] & 0xff);   //status(error information for job2)
            status.put("TC", lwStatus[17] & 0xff);
            status.put("RC", lwStatus[18] & 0xff);
            status.put("JI", lwStatus[19] & 0xff);

            status.put("TS", lwStatus[20] & 0xff);
            status.put("T8S", lwStatus[21] & 0xff);
            status.put("T8O", lwStatus[22] & 0xff);
            status.put("T8T", lwStatus[23] & 0xff);
            status.put("StatusKeyTapeWidth", tapeWidth.getIntValue());  //Tape width value
        } else if (statusLength == LWPrintProductInformation.MACRON_STATUS_LENGTH) {    //size=78
            int pp = (((lwStatus[12] & 0xff) << 8) + (lwStatus[13] & 0xff));
            status.put("ST", lwStatus[1] & 0xff);     //status

            status.put("ER", lwStatus[2] & 0xff);     //status(error code)
            status.put("TW", lwStatus[3] & 0xff);     //tape width
            status.put("TR", lwStatus[4] & 0xff);     //tape remaining
            status.put("EI", lwStatus[5] & 0xff);     //status(error infomation)
            status.put("TO", lwStatus[8] & 0xff);
            status.put("IR", lwStatus[9] & 0xff);
            status.put("RR", lwStatus[10] & 0xff);
            status.put("EJ", lwStatus[11] & 0xff);    //status(error information for job)
            status.put("PP", pp);           //percent

            status.put("ER2", lwStatus[14] & 0xff);   //status(error code2)
            status.put("EI2", lwStatus[15] & 0xff);   //status(error infomation2)
            status.put("EJ2", lwStatus[16] & 0xff);   //status(error information for job2)
            status.put("TC", lwStatus[17] & 0xff);
            status.put("RC", lwStatus[18] & 0xff);
            status.put("JI", lwStatus[19] & 0xff);

            status.put("TS", lwStatus[20] & 0xff);
            status.put("T8S", lwStatus[21] & 0xff);
            status.put("T8O", lwStatus[22] & 0xff);
            status.put("T8T", lwStatus[23] & 0xff);

            status.put("T8B", lwStatus[24] & 0xff);
            // Big-endian 32-bit value from bytes 25..28; 00 00 01 00 gives 256. When byte 25 is
            // 0x80 or more the Java int comes out negative.
            int rb = ((lwStatus[25] & 0xff) << 24) + ((lwStatus[26] & 0xff) << 16) + ((lwStatus[27] & 0xff) << 8) + (lwStatus[28] & 0xff);
            status.put("RB", rb);
            status.put("WA", lwStatus[29] & 0xff);
            // Big-endian 16-bit value from bytes 30 and 31, never negative.
            int ppn = ((lwStatus[30] & 0xff) << 8) + (lwStatus[31] & 0xff);
            status.put("PPN", ppn);

            status.put("TWS", lwStatus[32] & 0xff);
            status.put("BR", lwStatus[33] & 0xff);
            int btlm = ((lwStatus[34] & 0xff) << 24) + ((lwStatus[35] & 0xff) << 16) + ((lwStatus[36] & 0xff) << 8) + (lwStatus[37] & 0xff);
            status.put("BTLM", btlm);
            int btli = ((lwStatus[38] & 0xff) << 24) + ((lwStatus[39] & 0xff) << 16) + ((lwStatus[40] & 0xff) << 8) + (lwStatus[41] & 0xff);
            status.put("BTLI", btli);

            int btul = ((lwStatus[42] & 0xff) << 24) + ((lwStatus[43] & 0xff) << 16) + ((lwStatus[44] & 0xff) << 8) + (lwStatus[45] & 0xff);
            status.put("BTUL", btul);
            int blt = ((lwStatus[46] & 0xff) << 8) + (lwStatus[47] & 0xff);
            status.put("BLT", blt);
            int blc = ((lwStatus[48] & 0xff) << 8) + (lwStatus[49] & 0xff);
            status.put("BLC", blc);

            int btr = ((lwStatus[50] & 0xff) << 24) + ((lwStatus[51] & 0xff) << 16) + ((lwStatus[52] & 0xff) << 8) + (lwStatus[53] & 0xff);
            status.put("BTR", btr);
            int brr = ((lwStatus[54] & 0xff) << 24) + ((lwStatus[55] & 0xff) << 16) + ((lwStatus[56] & 0xff) << 8) + (lwStatus[57] & 0xff);
            status.put("BRR", brr);

            status.put("BTW", lwStatus[58] & 0xff);
            int btk = ((lwStatus[59] & 0xff) << 8) + (lwStatus[60] & 0xff);
            status.put("BTK", btk);

            status.put("BPS", lwStatus[61] & 0xff);
            status.put("BO", lwStatus[62] & 0xff);
            status.put("BPD", lwStatus[63] & 0xff);
            status.put("BHD", lwStatus[64] & 0xff);

            status.put("RES3", lwStatus[65] & 0xff);
            // Bytes 66..77 map one per key to BSN_1..BSN_12; index 77 is the last byte of a
            // 78-byte block.
            for (int i = 0; i < 12; i++) {
                status.put("BSN_" + String.valueOf(i + 1), lwStatus[66 + i] & 0xff);
            }
            // Derived from the byte 3 tape code through the command filter, not copied raw like
            // TW.
            status.put("StatusKeyTapeWidth", tapeWidth.getIntValue());  //Tape width value
        }
        return status;
    }

    /**
     * Parse printer Information from raw status byte data
     * <p/>
     * <p>
     * Convert byte[] to Map
     * </p>
     *
     * @param response raw device info
     * @return Map of device information
     */
    Map<String, String> parseDeviceInformation(byte[] response) {

        Map<String, String> deviceInfo = new HashMap<String, String>();

        // The response holds two fixed 32-byte fields: model name at bytes 0..31 and device name
        // at 32..63. copyOfRange zero-pads when the response is shorter than 64 bytes, but throws
        // when it is shorter than 32.
        int packetSize = 32;
        byte[] modelName = Arrays.copyOfRange(response, 0, packetSize);
        byte[] deviceName = Arrays.copyOfRange(response, packetSize, packetSize * 2);

        LWPrintLogger.d(TAG,
                "GET_LW_INFO: modelName=" + new String(modelName).trim() + ", printerName=" + new String(deviceName).trim());

        // trim() also strips NUL padding, since it removes every char up to U+0020. Bytes are
        // decoded with the platform default charset.
        deviceInfo.put("usbmdl", new String(modelName).trim());
        deviceInfo.put("name", new String(deviceName).trim());

        return deviceInfo;
    }

    /**
     * Returns the IPAddress
     *
     * @return iPAddress
     */
    public byte[] getIPAddress() {
        // Unpacks low byte first; ipaddress 0x0100A8C0 gives {0xC0, 0xA8, 0x00, 0x01}, which is
        // 192.168.0.1.
        byte[] byteaddr = {(byte) (ipaddress & 0xff),
                (byte) ((ipaddress >> 8) & 0xff),
                (byte) ((ipaddress >> 16) & 0xff),
                (byte) ((ipaddress >> 24) & 0xff)};
        return byteaddr;
    }

    /**
     * Get battery type
     *
     * @return 0
     */
    public int getBatteryType() {
        return 0;
    }

    /**
     * Set battery type
     *
     * @param kind
     */
    public void setBatteryType(int kind) {
    }

}
