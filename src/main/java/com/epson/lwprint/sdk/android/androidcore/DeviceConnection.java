/*
 * Base connection whose I/O and status methods only return success values here, or null from
 * receiveAll and getPrinterStatus; DeviceConnectionBluetooth overrides the open, close, send and
 * receive methods with real I/O. The constructor pairs the connection with a generic AccessManager
 * and sets its status length from the "usbmdl" model entry.
 */
package com.epson.lwprint.sdk.android.androidcore;

import com.epson.lwprint.sdk.LWPrintProductInformation;

import java.util.Map;

public class DeviceConnection {
    /**
     * デバイスコネクション タイムアウト
     */
    public final static int DEVICE_CONNECTION_OPEN_TIMEOUT = 15000;   // ms
    public final static int DEVICE_CONNECTION_SEND_TIMEOUT = 120000;   // ms

    // プリンタ情報
    Map<String, String> printerInfo;

    AccessManager accessManager;

    public DeviceConnection(Map<String, String> anInfo) {
        printerInfo = anInfo;

        accessManager = new AccessManager(this);

        accessManager.statusLength = new LWPrintProductInformation().getStatusLengthForModel(printerInfo.get("usbmdl"));
    }

    // 印刷中はtrueにする。
    boolean printProcessing;


    public boolean open() {
        return true;
    }
    public boolean close() {
        return true;
    }

    /**
     * Unlike close, also clears printProcessing, which subclasses check before closing.
     */
    public boolean compulsionClose() {
        printProcessing = false;
        return true;
    }

    public boolean send(byte[] data, int size, boolean isRasterData) {
        return true;
    }
    public boolean send(byte[] data, int size) {
        return true;
    }
    public boolean receive(byte[] bytes, int length) {
        return true;
    }
    public byte[] receiveAll(int timeOut) {
        return null;
    }

    public Map<String, String> getPrinterStatus() {
        return null;
    }
    public void resetPrinter() {

    }
    public boolean getPortStatus() {
        return true;
    }
}
