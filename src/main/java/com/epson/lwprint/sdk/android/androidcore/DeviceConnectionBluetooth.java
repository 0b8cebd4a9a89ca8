/*
 * Bluetooth connection addressed by the MAC string stored under "Serial Number" in printerInfo,
 * with a DeviceManager doing the socket work. The constructor picks AccessManagerBluetooth for
 * first-generation status lengths and AccessManagerBluetooth2 otherwise. While printProcessing is
 * set, open reuses a connected socket and close does nothing, so one socket spans a print job;
 * otherwise an open within 500 ms of the last close first sleeps. receiveAll polls the manager
 * until data, timeout or disconnection.
 */
package com.epson.lwprint.sdk.android.androidcore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.LWPrintProductInformation;

import java.util.Map;
import java.util.Set;

public class DeviceConnectionBluetooth extends DeviceConnection
{
    private final String TAG = this.getClass().getSimpleName();
    /**
     * ステータス取得タイムアウト
     */
    private final static int DEVICE_CONNECTION_STATUS_TIMEOUT_BLUETOOTH = 60000;
    /**
     * デバイスコネクション再オープン時の強制sleepインターバル
     */
    private final static int DEVICE_CONNECTION_OPEN_INTERVAL = 500;

    /**
     * 受信タイムアウト
     */
    private final static int READ_TIMEOUT = 20000;   // ms
    /**
     * 送信タイムアウト
     */
    private final static int WRITE_TIMEOUT = 20000;   // ms
    /**
     * ラスターデータ送信タイムアウト
     */
    private final static int RASTER_DATA_WRITE_TIMEOUT = 60000;   // ms

    /**
     * Bluetoothアダプタ
     */
    private BluetoothAdapter btAdapter = null;

    /**
     * Device Manager
     */
    private DeviceManager deviceManager = null;

    /**
     * Starts true and is cleared only by a successful open or socket reuse; receiveAll stops
     * polling while it is set.
     */
    boolean _disconnected;

    int _connectionID;

    /**
     * Time in ms of construction or of the last real close, used for the reopen interval.
     */
    long _lastSessionDate;

    //デバイスからのステータス取得型
    public DeviceConnectionBluetooth(Map<String, String> anInfo) {
        // super already set statusLength on a generic AccessManager; that manager is replaced
        // below, so the length is computed again and set on the new one.
        super(anInfo);
        accessManager = new AccessManagerBluetooth(this);

        int statusLength = new LWPrintProductInformation().getStatusLengthForModel(printerInfo.get("usbmdl"));
        if(statusLength == LWPrintProductInformation.FIRST_GENERATION_LENGTH){
            // 後期以外は従来と同様
            accessManager = new AccessManagerBluetooth(this);
        } else {
            accessManager = new AccessManagerBluetooth2(this);
        }

        accessManager.statusLength = statusLength;

        _disconnected = true;

        //Bluetooth Manager
        btAdapter = BluetoothAdapter.getDefaultAdapter();

        deviceManager = new DeviceManager(this);

        // An open within 500 ms of construction therefore also sleeps.
        _lastSessionDate = System.currentTimeMillis();
    }

    @Override
    public boolean open() {
        boolean ret = true;
        String macAddress = printerInfo.get("Serial Number");

        if (btAdapter == null) {
            return false;
        }

        // 印刷中でソケット接続済みなら、OPENしない
        if (printProcessing) {
            if (deviceManager.isConnected()) {
                LWPrintLogger.d(TAG, "Bluetooth socket is already open, but does not open.");
                _disconnected = false;
                return true;
            }
        }

        // 前回クローズから500ms以内ならスリープで待つ
        if (System.currentTimeMillis() - _lastSessionDate < DEVICE_CONNECTION_OPEN_INTERVAL) {
            // Sleeps the full 500 ms, not the remainder: a close at 0 ms and an open at 200 ms
            // connects at about 700 ms.
            try {
                Thread.sleep(DEVICE_CONNECTION_OPEN_INTERVAL);
            }
            catch (Exception e) {

            }
        }

        BluetoothDevice device = btAdapter.getRemoteDevice(macAddress);

        ret = deviceManager.connect(device);

        if (ret) {
            _disconnected = false;
        }

        return ret;
    }

    /**
     * During printing, returns true without closing and without updating _lastSessionDate;
     * otherwise closes the manager and records the time.
     */
    @Override
    public boolean close() {
        // ソケット接続中でも、印刷中にクローズしない
        if (printProcessing) {
            LWPrintLogger.d(TAG, "It is not closed during printing.");
            return true;
        }

        if (deviceManager != null) {
            deviceManager.close();
        }
        _lastSessionDate = System.currentTimeMillis();

        return true;
    }

    /**
     * Clearing printProcessing first lets the close below really close the socket.
     */
    @Override
    public boolean compulsionClose() {
        printProcessing = false;

        return close();
    }

    /**
     * Copies the first size bytes; returns false for an empty array or on any exception, such as
     * size larger than data. Raster data gets the 60 s write timeout, other data 20 s.
     */
    @Override
    public boolean send(byte[] data, int size, boolean isRasterData) {
        boolean ret = false;

        try {
            if (data.length > 0) {
                byte[] sendData = new byte[size];
                System.arraycopy(data, 0, sendData, 0, size);
                if (isRasterData) {
                    ret = deviceManager.write(sendData, RASTER_DATA_WRITE_TIMEOUT);
                } else {
                    ret = deviceManager.write(sendData, WRITE_TIMEOUT);
                }
            }
        }
        catch (Exception e) {
            LWPrintLogger.w(TAG, "", e);
        }

        return ret;
    }

    @Override
    public boolean send(byte[] data, int size) {
        return send(data, size, false);
    }

    /**
     * Asks for length bytes with the 60 s status timeout and copies however many arrived, so true
     * can mean a short reply.
     */
    @Override
    public boolean receive(byte[] bytes, int length) {
        boolean ret = false;

        byte[] buffer = deviceManager.read(length, DEVICE_CONNECTION_STATUS_TIMEOUT_BLUETOOTH);
        if (buffer.length > 0) {
            System.arraycopy(buffer, 0, bytes, 0, buffer.length);
            ret = true;
        }

        return ret;
    }

    /**
     * A timeOut of 0 selects 60 s. Each readAll gets the 20 s READ_TIMEOUT; null returns null at
     * once, an empty result sleeps 100 ms and polls again until more than timeOut ms have passed
     * since entry or _disconnected is set, and the first non-empty result is returned.
     */
    @Override
    public byte[] receiveAll(int timeOut) {
        if (timeOut == 0) {
            timeOut = DEVICE_CONNECTION_STATUS_TIMEOUT_BLUETOOTH;
        }
        byte[] data = null;
        long startTime = System.currentTimeMillis();

        while (true) {
            data = deviceManager.readAll(READ_TIMEOUT);
            if (data == null) {
                return null;
            }
            else if (data.length == 0) {
                long now = System.currentTimeMillis();
                if (now - startTime > timeOut) {
                    data = null;
                    break;
                }
                if (_disconnected) {
                    data = null;
                    break;
                }
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {

                }
            }
            else {
                break;
            }
        }

        return data;
    }

    /**
     * True only when the adapter exists and is on and a bonded device's address equals the stored
     * "Serial Number" string exactly; with no bonded devices it is false.
     */
    public boolean isDeviceEnabled() {
        boolean enabled = false;

        if (btAdapter != null) {
            // Acquire paired device.
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

            // Bluetooth is enabled & paired.
            if (btAdapter.isEnabled() && pairedDevices.size() > 0) {
                String macAddress = printerInfo.get("Serial Number");
                for (BluetoothDevice pairedDevice : pairedDevices) {

                    if (pairedDevice.getAddress().equals(macAddress)) {
                        enabled = true;
                        break;
                    }
                }
            }
        }

        return enabled;
    }
}
