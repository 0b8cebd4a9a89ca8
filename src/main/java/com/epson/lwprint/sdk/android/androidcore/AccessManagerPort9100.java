/*
 * Runs one request–reply packet exchange per operation: _commandFilter.createPacket fills a
 * 256-byte buffer, its first PACKET_SIZE bytes are sent, a reply of fixed length is read, and
 * result fields are taken from just after the 32-byte reply header. Access is gained in two steps,
 * engage then check-engage, and _isAccessing records the outcome and is passed into every later
 * packet. sendAndReceive opens and closes the connection around each attempt and retries on
 * failure.
 */
package com.epson.lwprint.sdk.android.androidcore;

import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.core.command.CommandFilter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AccessManagerPort9100 extends AccessManager {
    private final String TAG = this.getClass().getSimpleName();

    private final static int PACKET_SIZE = 32;

    // パケットモード
    private final static int ENGAGE_LW_RESPONSE_SIZE = 35;
    private final static int DISABLE_ENGAGE_LW_RESPONSE_SIZE = 35;
    private final static int CHECK_ENGAGE_LW_RESPONSE_SIZE = 35;

    /**
     * The header fills bytes 0 to 31, so the three engage reply fields sit at 32, 33 and 34,
     * giving the 35-byte reply size.
     */
    private final static int ENGAGE_LW_RESPONSE_RESPONSENUM = 32;
    private final static int ENGAGE_LW_RESPONSE_RESULT = 33;
    private final static int ENGAGE_LW_RESPONSE_RESERVE = 34;

    // PKT_GET_LWSTATUS
    private final static int LW_STATUS_RESPONSE_SIZE = 46;

    // PKT_GET_PORTSTATUS
    private final static int PORT_STATUS_RESPONSE_SIZE = 33;
    /**
     * First byte after the header, offset 32.
     */
    private final static int PORT_STATUS_RESPONSE_RESULT = PACKET_SIZE + 0;

    private final static int DEFAULT_RETRY_COUNT = 10;

    /**
     * Eight bytes handed to every createPacket call made here.
     */
    byte[] _infoID = new byte[8];

    /**
     * Set only by a successful requestAccess; cleared by a failed requestAccess and by every
     * releaseAccess.
     */
    boolean _isAccessing = false;

    public AccessManagerPort9100(DeviceConnection dc) {
        super(dc);
    }

    @Override
    public DeviceAccessStatus requestAccess() {
        boolean ret = false;
        byte[] sendBuffer = new byte[256];
        byte[] sendDataBuffer = new byte[256];
        byte[] recvBuffer = new byte[256];
        // エンゲージ要求
        _commandFilter.createPacket(CommandFilter.CMD_ENGAGE_LW, sendBuffer, sendDataBuffer, _infoID, false,
                getIPAddress());
        // Both the engage reply and the check reply must carry result byte 0; a transport failure
        // or non-zero result at either step gives ConnectionFailure. The fifth createPacket
        // argument is false for the engage and true for the check, the position later calls fill
        // with _isAccessing.
        if (sendAndReceive(sendBuffer, PACKET_SIZE, recvBuffer, ENGAGE_LW_RESPONSE_SIZE, DEFAULT_RETRY_COUNT)) {
            if (recvBuffer[ENGAGE_LW_RESPONSE_RESULT] == 0) {
                LWPrintLogger.d(TAG, "access request success");
                // エンゲージ確認
                _commandFilter.createPacket(CommandFilter.CMD_CHECK_ENGAGE_LW, sendBuffer, sendDataBuffer, _infoID,
                        true, getIPAddress());
                if (sendAndReceive(sendBuffer, PACKET_SIZE, recvBuffer, CHECK_ENGAGE_LW_RESPONSE_SIZE,
                        DEFAULT_RETRY_COUNT)) {
                    LWPrintLogger.d(TAG, "access response receive");
                    if (recvBuffer[ENGAGE_LW_RESPONSE_RESULT] == 0) {
                        LWPrintLogger.d(TAG, "access SUCCESS");
                        ret = true;
                    }
                }
            }
        }

        if (ret) {
            _isAccessing = true;
            return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
        }

        _isAccessing = false;
        return DeviceAccessStatus.DeviceAccessStatusConnectionFailure;
    }

    @Override
    public DeviceAccessStatus releaseAccess() {
        boolean ret = false;
        byte[] sendBuffer = new byte[256];
        byte[] sendDataBuffer = new byte[256];
        byte[] recvBuffer = new byte[256];
        // リリース
        _commandFilter.createPacket(CommandFilter.CMD_DISENGAGE_LW, sendBuffer, sendDataBuffer, _infoID, true,
                getIPAddress());
        // _isAccessing is cleared whether or not the release succeeds, so later packets are built
        // as not accessing.
        if (sendAndReceive(sendBuffer, PACKET_SIZE, recvBuffer, DISABLE_ENGAGE_LW_RESPONSE_SIZE, DEFAULT_RETRY_COUNT)) {
            if (recvBuffer[ENGAGE_LW_RESPONSE_RESULT] == 0) {
                LWPrintLogger.d(TAG, "release success");
                ret = true;
            } else {
                LWPrintLogger.d(TAG, "release access failed");
            }
        }
        if (ret) {
            _isAccessing = false;
            return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
        }

        _isAccessing = false;
        return DeviceAccessStatus.DeviceAccessStatusConnectionFailure;
    }

    @Override
    public Map<String, Integer> getPrinterStatus() {
        boolean ret = false;
        Map<String, Integer> status = new HashMap<String, Integer>();
        byte[] sendBuffer = new byte[256];
        byte[] sendDataBuffer = new byte[256];

        // POST packet mode
        _commandFilter.createPacket(CommandFilter.CMD_GET_LW_STATUS, sendBuffer, sendDataBuffer, _infoID, _isAccessing,
                getIPAddress());
        byte[] receiveBuffer = new byte[256];

        // Asks for the header plus statusLength bytes; on failure an empty map is returned, not
        // null.
        if (sendAndReceive(sendBuffer, PACKET_SIZE, receiveBuffer, PACKET_SIZE + statusLength, DEFAULT_RETRY_COUNT)) {
            // Parse status
            ret = true;
        }

        if (ret) {
            // The copy runs to the end of the 256-byte buffer, so 224 bytes reach the parser;
            // sendAndReceive zeroes the buffer before each receive.
            byte[] realStatus = Arrays.copyOfRange(receiveBuffer, PACKET_SIZE, receiveBuffer.length);
            status = parseStatusFromLwStatus(realStatus);
        }

        return status;
    }

    @Override
    public Map<String, String> getDeviceInformation() {
        boolean ret;
        Map<String, String> deviceInfo = null;
        byte[] sendBuffer = new byte[256];
        byte[] sendDataBuffer = new byte[256];

        ret = false;

        // POST packet mode
        _commandFilter.createPacket(CommandFilter.CMD_GET_LW_INFO, sendBuffer, sendDataBuffer, _infoID, _isAccessing,
                getIPAddress());
        byte[] receiveBuffer = new byte[256];
        // Uses 3 attempts instead of DEFAULT_RETRY_COUNT and expects a 64-byte body; returns null
        // on failure, unlike getPrinterStatus.
        if (sendAndReceive(sendBuffer, PACKET_SIZE, receiveBuffer, PACKET_SIZE + 64, 3/*リトライ回数*/)) {
            // Parse status
            ret = true;
        }

        if (ret) {
            byte[] realStatus = Arrays.copyOfRange(receiveBuffer, PACKET_SIZE, PACKET_SIZE + 64);
            deviceInfo = parseDeviceInformation(realStatus);
        }

        return deviceInfo;
    }

    /**
     * This and getPrinterStatusForAfterPrint ignore any context and make a fresh getPrinterStatus
     * call.
     */
    @Override
    public Map<String, Integer> getPrinterStatusProcessing(Map<String, Integer> status) {
        return getPrinterStatus();
    }

    @Override
    public Map<String, Integer> getPrinterStatusForAfterPrint() {
        return getPrinterStatus();
    }

    @Override
    public void resetPrinter() {
        byte[] sendBuffer = new byte[256];
        byte[] sendDataBuffer = new byte[256];

        _commandFilter.createPacket(CommandFilter.CMD_SORT_RESET, sendBuffer, sendDataBuffer, _infoID, _isAccessing,
                getIPAddress());

        byte[] receiveBuffer = new byte[256];
        // Expects only the header back and ignores whether the exchange succeeded.
        sendAndReceive(sendBuffer, PACKET_SIZE, receiveBuffer, PACKET_SIZE, DEFAULT_RETRY_COUNT);
    }

    @Override
    public boolean getPortStatus() {
        byte[] sendBuffer = new byte[256];
        byte[] sendDataBuffer = new byte[256];
        boolean ret = false;

        _commandFilter.createPacket(CommandFilter.CMD_GET_PORT_STATUS, sendBuffer, sendDataBuffer, _infoID, _isAccessing,
                getIPAddress());
        byte[] receiveBuffer = new byte[256];
        if (sendAndReceive(sendBuffer, PACKET_SIZE, receiveBuffer, PORT_STATUS_RESPONSE_SIZE, DEFAULT_RETRY_COUNT)) {
            // True only when bit 0x10 of byte 32 is set; a failed exchange also gives false.
            ret = ((receiveBuffer[PORT_STATUS_RESPONSE_RESULT] & 0x10) == 0x10);
        }

        return ret;
    }

    /**
     * Each of up to retry attempts opens the connection, sends, zeroes receiveData and receives
     * receiveLength bytes; success closes and returns true. A failed attempt waits 100 ms, closes
     * and waits 1000 ms, so 10 failed attempts sleep about 11 s besides I/O time. A failed open
     * returns false at once without further attempts.
     */
    private boolean sendAndReceive(byte[] sendData, int sendLength, byte[] receiveData, int receiveLength,
                                   int retry) {
        boolean result = false;
        for (int k = 0; k < retry; k++) {
            if (!deviceConnection.open()) {
                LWPrintLogger.d(TAG, "sendAndReceive[" + k + "]: deviceConnection open error");
                return false;
            }
            // This inner loop makes a single pass, so i is 0 in the log lines.
            for (int i = 0; i < 1; i++) {
                LWPrintLogger.d(TAG, "sendAndReceive[" + i + "]: sendLength(" + k + "," + i + ")=" + sendLength);
                if (deviceConnection.send(sendData, sendLength)) {
                    Arrays.fill(receiveData, (byte) 0);
                    if (deviceConnection.receive(receiveData, receiveLength)) {
                        LWPrintLogger.d(TAG, "sendAndReceive[" + i + "]: receiveLength(" + k + "," + i + ")="
                                + receiveLength);
                        result = true;
                        break;
                    }
                }

                // リトライ間隔
                try {
                    // An interrupt only ends the wait early; retrying continues.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            if (result) {
                deviceConnection.close();
                break;
            }
            deviceConnection.close();

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        LWPrintLogger.d(TAG, "sendAndReceive: Result: " + result);
        return result;
    }
}
