/*
 * Reads and decodes printer status over a Bluetooth DeviceConnection for models whose status
 * length is not the first-generation length, as chosen in DeviceConnectionBluetooth's constructor.
 * setRequestStatus, resetRequestStatus and requestAccessForStatus set the inherited _isPrint flag,
 * which getPrinterStatusSub uses to pick the receive timeout. A status read gathers received
 * chunks until at least 91 bytes are held, drops the 13-byte prefix and decodes the rest by fixed
 * byte offsets into a map keyed by short codes. The battery methods open the connection, put one
 * exchange between packet-mode start and end, then close it.
 */
package com.epson.lwprint.sdk.android.androidcore;

import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.LWPrintProductInformation;
import com.epson.lwprint.sdk.LWPrintUtil;
import com.epson.lwprint.sdk.core.command.PrintCoreTapeWidth;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AccessManagerBluetooth2 extends AccessManagerBluetooth {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * LWステータス 接頭辞長
     */
    private static final int PREFIX_LENGTH = 13;

    public AccessManagerBluetooth2(DeviceConnection dc) {
        super(dc);
    }

    /**
     * Sets _isPrint before sending, so later status reads use the print timeouts even when the
     * send fails; only the send result is returned.
     */
    @Override
    public boolean setRequestStatus() {
        _isPrint = true;
        byte[] send = { 0x1b, 0x7b, 0x05, 0x49, 0x05, 0x00, 0x4e, 0x7d }; //要求ステータスON
        return deviceConnection.send(send, send.length);
    }

    /**
     * Clears _isPrint, then on a successful send performs one status read whose map is discarded;
     * the caller sees only whether the send worked.
     */
    @Override
    public boolean resetRequestStatus() {
        _isPrint = false;
        byte[] send = {0x1B, 0x7B, 5, 'I', 0, 0, 'I', 0x7D}; // 要求ステータスOFF
        boolean ret = deviceConnection.send(send, send.length);
        if (ret) {
            getPrinterStatus();
        }
        return ret;
    }

    /**
     * Clears _isPrint so later status reads pass a zero timeout, which a Bluetooth connection's
     * receiveAll turns into 60000 ms; a failed open is reported as a port open error.
     */
    @Override
    public DeviceAccessStatus requestAccessForStatus() {
        // Once open succeeds, success is returned whatever the send result is.
        if (deviceConnection.open()) {
            _isPrint = false;
            byte[] send = {0x1B, 0x7B, 5, 'I', 0, 0, 'I', 0x7D}; // 要求ステータスOFF
            deviceConnection.send(send, send.length);

            return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
        }

        return DeviceAccessStatus.DeviceAccessStatusPortOpenError;
    }

    /**
     * Null is returned when the read gave nothing, or an empty map outside printing, and the
     * Bluetooth connection reports the adapter off or the printer unpaired; otherwise the read's
     * result comes back unchanged, which may itself be null.
     */
    @Override
    public Map<String, Integer> getPrinterStatus() {
        Map<String, Integer> status = getPrinterStatusSub();

        if ((status == null || (status.isEmpty() && !_isPrint))
                && deviceConnection instanceof DeviceConnectionBluetooth) {
            DeviceConnectionBluetooth dcBluetooth = (DeviceConnectionBluetooth) deviceConnection;
            if (!dcBluetooth.isDeviceEnabled()) {
                LWPrintLogger.d(TAG, "Bluetooth is disabled or the device is not paired.");
                return null;
            }
        }

        return status;
    }

    /**
     * Appends each receiveAll chunk to buff until at least 91 bytes are held; a null or empty
     * chunk ends the read with null and drops what was gathered. The timeout is the after-print
     * one while printing with _isAfterPrint set, the read one while printing otherwise, and 0 when
     * not printing.
     */
    private Map<String, Integer> getPrinterStatusSub() {
        boolean debug = false;

        Map<String, Integer> status= new HashMap<String, Integer>();
        byte[] buff = new byte[0];

        if(debug){
            status.put("ST",0); //status
            status.put("ER",0); //error1
            status.put("PP",0); //PrintProgress
        } else {
            while (true) {
                byte[] allData = deviceConnection.receiveAll(_isPrint ? (_isAfterPrint ? ACCESS_MANAGER_AFTER_PRINT_TIMEOUT_BLUETOOTH : ACCESS_MANAGER_READ_TIMEOUT_BLUETOOTH) : 0);
                if (allData == null || allData.length == 0) {
                    return null;
                }

                //build buffer
                ByteBuffer byteBuf = ByteBuffer.allocate(buff.length + allData.length);
                byteBuf.put(buff);
                byteBuf.put(allData);

                buff = byteBuf.array();
                // Example: chunks of 40 and 60 bytes give 40 then 100 held bytes, so the loop
                // stops after the second read.
                if (buff.length >= 91) {
                    break;
                }
            }

            LWPrintLogger.d(TAG, "receive data(" + buff.length + "):" + new String(buff) + "[ " + LWPrintUtil.toHexString(buff) + " ]");
            // Dropping the 13-byte prefix from a 91-byte buffer leaves 78 bytes, indices 0 to 77,
            // and 77 is the highest offset the parser reads (BSN_12 at 66 + 11).
            byte[] statusBuff=Arrays.copyOfRange(buff, PREFIX_LENGTH, buff.length);
            status = parseStatusFromLwStatus(statusBuff);
            updateStatusBuffer(status, buff);
        }
        LWPrintLogger.d(TAG, "PrinterStatus:" + status.toString());


        return status;
    }

    //////////////////////////////////////////////////////////////////////////////
    // AccessManagerBluetooth
    //////////////////////////////////////////////////////////////////////////////
    @Override
	Map<String, Integer> parseStatusFromLwStatus(byte[] lwStatus)
    {
        // ST, ER, PP and ER2 are preset to 0 so callers find them even when statusLength is not
        // MACRON_STATUS_LENGTH; in that case only these four keys are returned.
        Map<String, Integer> status = new HashMap<String, Integer>();
        // The tape width lookup reads byte 3 before the length check, so either branch needs at
        // least 4 bytes; its result is stored only in the full branch.
        PrintCoreTapeWidth tapewidth = _commandFilter.getTapeWidthFromLWStatusTWCode(lwStatus[3] & 0xff);

        status.put("ST", 0);
        status.put("ER", 0);
        status.put("PP", 0);
        status.put("ER2", 0);

        if(statusLength == LWPrintProductInformation.MACRON_STATUS_LENGTH) { //後期タイプ
            // Multi-byte fields are big-endian: bytes 0x01 and 0x2C give PP = 256 + 44 = 300.
            int pp = ((lwStatus[12] & 0xff) << 8) + (lwStatus[13] & 0xff);
            status.put("ST", lwStatus[1] & 0xff);
            status.put("ER", lwStatus[2] & 0xff);
            status.put("TW", lwStatus[3] & 0xff);
            status.put("TR", lwStatus[4] & 0xff);
            status.put("EI", lwStatus[5] & 0xff);
            // Bytes 6 and 7 are not decoded.
            status.put("TO", lwStatus[8] & 0xff);
            status.put("IR", lwStatus[9] & 0xff);
            status.put("RR", lwStatus[10] & 0xff);
            status.put("EJ", lwStatus[11] & 0xff);
            status.put("PP",pp);
            status.put("ER2", lwStatus[14] & 0xff);
            status.put("EI2", lwStatus[15] & 0xff);
            status.put("EJ2", lwStatus[16] & 0xff);
            status.put("TC", lwStatus[17] & 0xff);
            status.put("RC", lwStatus[18] & 0xff);
            status.put("JI", lwStatus[19] & 0xff);

            status.put("TS", lwStatus[20] & 0xff);
            status.put("T8S", lwStatus[21] & 0xff);
            status.put("T8O", lwStatus[22] & 0xff);
            status.put("T8T", lwStatus[23] & 0xff);
            status.put("T8B", lwStatus[24] & 0xff);
            // Four-byte fields shift the first byte by 24, so a first byte of 0x80 or more gives a
            // negative int, e.g. 80 00 00 00 gives Integer.MIN_VALUE.
            int rb = ((lwStatus[25] & 0xff) << 24) + ((lwStatus[26] & 0xff) << 16) + ((lwStatus[27] & 0xff) << 8)
                    + (lwStatus[28] & 0xff);
            status.put("RB",rb);
            status.put("WA", lwStatus[29] & 0xff);
            int ppn = ((lwStatus[30] & 0xff) << 8) + (lwStatus[31] & 0xff);
            status.put("PPN",ppn);
            status.put("TWS", lwStatus[32] & 0xff);
            status.put("BR", lwStatus[33] & 0xff);
            int btlm= ((lwStatus[34] & 0xff) << 24) + ((lwStatus[35] & 0xff) << 16) + ((lwStatus[36] & 0xff) << 8)
                    + (lwStatus[37] & 0xff);
            status.put("BTLM",btlm);
            int btli= ((lwStatus[38] & 0xff) << 24) + ((lwStatus[39] & 0xff) << 16) + ((lwStatus[40] & 0xff) << 8)
                    + (lwStatus[41] & 0xff);
            status.put("BTLI",btli);
            int btul = ((lwStatus[42] & 0xff) << 24) + ((lwStatus[43] & 0xff) << 16) + ((lwStatus[44] & 0xff) << 8)
                    + (lwStatus[45] & 0xff);
            status.put("BTUL",btul);
            int blt = ((lwStatus[46] & 0xff) << 8) + (lwStatus[47] & 0xff);
            status.put("BLT",blt);
            int blc = ((lwStatus[48] & 0xff) << 8) + (lwStatus[49] & 0xff);
            status.put("BLC",blc);
            int btr = ((lwStatus[50] & 0xff) << 24) + ((lwStatus[51] & 0xff) << 16) + ((lwStatus[52] & 0xff) << 8)
                    + (lwStatus[53] & 0xff);
            status.put("BTR",btr);
            int brr = ((lwStatus[54] & 0xff) << 24) + ((lwStatus[55] & 0xff) << 16) + ((lwStatus[56] & 0xff) << 8)
                    + (lwStatus[57] & 0xff);
            status.put("BRR",brr);
            status.put("BTW", lwStatus[58] & 0xff);
            int btk = ((lwStatus[59] & 0xff) << 8) + (lwStatus[60] & 0xff);
            status.put("BTK",btk);
            status.put("BPS", lwStatus[61] & 0xff);
            status.put("BO", lwStatus[62] & 0xff);
            status.put("BPD", lwStatus[63] & 0xff);
            status.put("BHD", lwStatus[64] & 0xff);
            status.put("RES3", lwStatus[65] & 0xff);

            // Bytes 66 to 77 become keys BSN_1 to BSN_12, one byte each.
            for (int i = 0; i < 12; i++){
                status.put("BSN_" + String.valueOf(i+1), (lwStatus[66 + i] & 0xff));
            }

            // Stores the enum's int value from the byte 3 lookup, alongside the raw TW byte.
            status.put("StatusKeyTapeWidth", tapewidth.getIntValue());
        }

        return status;
    }

    @Override
    public void updateStatusBuffer(Map<String, Integer> status, byte[] allData)
    {
    }

    /**
     * Returns 0 unless the connection opens, both sends succeed and a reply longer than 10 bytes
     * arrives; the value is byte 9 of that reply as a signed Java byte.
     */
    @Override
    public int getBatteryType() {
        int batteryrank = 0;

        if (deviceConnection.open()) {
            byte[] command = {0x1B, 0x7B, 4, 'U', 1, 86, 0x7D}; // パケットモード開始
            boolean ret = deviceConnection.send(command, command.length);
            if (ret){
                byte[] readbattery = {0x1B, 0x7B, 5, 'f', 0x12, 0x10, (byte)0x88, 0x7D}; //バッテリーレベル取得
                ret = deviceConnection.send(readbattery, readbattery.length);
                if(ret){
                    byte[] batteryret = deviceConnection.receiveAll(300000);
                    // Byte 9 is read only from a reply of at least 11 bytes; a shorter or missing
                    // reply still ends packet mode and closes below.
                    if(batteryret != null && batteryret.length > 10){
                        LWPrintLogger.d(TAG, "getBatteryType(" + batteryret.length + "):" + new String(batteryret) + "[ " + LWPrintUtil.toHexString(batteryret) + " ]");
                        batteryrank = batteryret[9];
                    }

                    // Packet mode is ended whenever the level request was sent, with or without a
                    // usable reply.
                    byte[] end = {0x1B, 0x7B, 4, 'U', 0, 85, 0x7D}; // パケットモード終了
                    ret = deviceConnection.send(end, end.length);
                }
            }
            deviceConnection.close();
        }
        return batteryrank;
    }


    /**
     * No result is returned; success shows only in the log.
     */
    @Override
    public void setBatteryType(int battery) {
        if (deviceConnection.open()) {
            byte[] command = {0x1B, 0x7B, 4, 'U', 1, 86, 0x7D}; // パケットモード開始
            boolean ret = deviceConnection.send(command, command.length);
            if (ret){
                byte[] sendData = {0x1B, 0x7B, 3, 0x77, 0x77, 0x7D}; //init
                ret = deviceConnection.send(sendData, sendData.length);
                if (ret) {
                    // The last byte is 152 + battery + 0x3b cut to 8 bits: battery 1 gives 212,
                    // sent as 0xD4. Only the low 8 bits of battery are sent.
                    byte[] data = {0x43, 0x46, 0x3b, 7, 0, 0x3b, 18, 16, 0x3b, (byte)battery, 0x3b, (byte) (152 + battery +  0x3b)};
                    ret = deviceConnection.send(data, data.length);
                    if (ret) {
                        byte[] reply = deviceConnection.receiveAll(300000);
                        // A null reply still ends packet mode and closes.
                        if(reply != null){
                            LWPrintLogger.d(TAG, "setBatteryType(" + reply.length + "):" + new String(reply) + "[ " + LWPrintUtil.toHexString(reply) + " ]");
                        }

                        byte[] end = {0x1B, 0x7B, 4, 'U', 0, 85, 0x7D}; // パケットモード終了
                        ret = deviceConnection.send(end, end.length);
                        // Success is logged only when a reply arrived and the end command was
                        // sent.
                        if (ret && reply != null) {
                            LWPrintLogger.d(TAG, "setBatteryType Success");
                        }
                    }
                }
            }
            // Closes after every successful open, whichever send failed.
            deviceConnection.close();
        }

    }

}
