/*
 * Drives one Bluetooth RFCOMM connection to the printer. connect() tries up to two public socket
 * creations, then up to two reflective ones, and then wraps the socket streams in buffers;
 * write(), read() and readAll() move bytes over those streams. The socket, the streams and
 * _connected are shared with the watchdog threads. close() and connect() are synchronized on this
 * object, which is the lock each watchdog takes around its identity check and close. write, read
 * and readAll need a prior successful connect; before one they return false, an empty array and
 * null respectively.
 */
package com.epson.lwprint.sdk.android.androidcore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.LWPrintUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Bluetooth SPP link to the printer. Each blocking connect, write and read gets a watchdog thread.
 * The write and read watchdogs call close() on timeout or error, if the socket they watch is still
 * the current one.
 */
public class DeviceManager {

    private final String TAG = getClass().getSimpleName();

    /**
     * Service UUID given to the service-record socket factories in connectWithNoReflection.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Milliseconds the connect watchdog waits before flagging an attempt as timed out: 10000 ms,
     * ten seconds.
     */
    private static final int    CONNECT_TIMEOUT = 10000;
    /**
     * Attempts per socket-creation method. With 2, connect() makes at most four attempts, two
     * public then two reflective, sleeping 500 ms after each failed one.
     */
    private static final int    RETRY_COUNT = 2;

    /**
     * False selects the insecure socket factories on both paths, which matches the "Insecure" log
     * lines.
     */
    private static final boolean SECURE_CONNECT = false;

    /**
     * Default adapter, captured once at construction; it is null on devices without Bluetooth, and
     * doConnect treats that as a failure.
     */
    private BluetoothAdapter    _btAdapter;
    private BluetoothSocket     _socket;
    private InputStream         _in;
    private OutputStream        _out;

    /**
     * Volatile because watchdog threads clear it through close() while other threads read it
     * through isConnected() without the lock.
     */
    private volatile boolean    _connected = false;

    DeviceConnection deviceConnection;


    public DeviceManager(DeviceConnection aDeviceConnection) {
        deviceConnection = aDeviceConnection;
        _btAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Connects to the remote device */
    public synchronized boolean connect(BluetoothDevice device) {
        LWPrintLogger.d(TAG, "connect to: " + device);

        boolean connected = false;

        // Each try creates a new socket, and doConnect closes the socket of a failed attempt.
        for (int i = 0; i < RETRY_COUNT; i++) {
            LWPrintLogger.d(TAG, "BluetoothSocket: Insecure connect[" + (i + 1) + "]...");
            if (connectWithNoReflection(device, SECURE_CONNECT)) {
                connected = true;
                break;
            }
            try { Thread.sleep(500); } catch (Exception ignore) {}
        }

        // Falls back to the non-public createInsecureRfcommSocket method when no public-factory
        // attempt connected.
        if (!connected) {
            for (int i = 0; i < RETRY_COUNT; i++) {
                LWPrintLogger.d(TAG, "BluetoothSocket(reflect): Insecure connect[" + (i + 1) + "]...");
                if (connectWithReflection(device, SECURE_CONNECT)) {
                    connected = true;
                    break;
                }
                try { Thread.sleep(500); } catch (Exception ignore) {}
            }
        }

        // Both methods failed, so close() clears any leftover socket and keeps _connected false.
        if (!connected) {
            close();
            return false;
        }

        // Streams are taken only from a connected socket. A failure here closes everything, and
        // connect() reports false with _connected still false.
        try {
            _in = new BufferedInputStream(_socket.getInputStream());
            _out = new BufferedOutputStream(_socket.getOutputStream());
        } catch (Exception e) {
            LWPrintLogger.w(TAG, "sockets not created", e);
            close();
            return false;
        }

        // Set last, so isConnected() turns true only once both streams are ready.
        _connected = true;
        return true;
    }

    /**
     * Creates the socket through the public factory. A creation failure returns false without
     * reaching doConnect, and the retry loop goes on.
     */
    private boolean connectWithNoReflection(BluetoothDevice device, boolean secure) {
        try {
            if (secure) {
                _socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } else {
                _socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            }
        } catch (Exception e) {
            LWPrintLogger.w(TAG, "BluetoothSocket create failed", e);
            return false;
        }

        return doConnect();
    }

    private boolean connectWithReflection(BluetoothDevice device, boolean secure) {
        try {
            Method m;
            if (secure) {
                m = device.getClass().getMethod("createRfcommSocket", int.class);
                // getMethod throws NoSuchMethodException when the platform lacks the method. That,
                // or any invoke failure, returns false so the next retry runs.
                _socket = (BluetoothSocket) m.invoke(device, 1);
            } else {
                m = device.getClass().getMethod("createInsecureRfcommSocket", int.class);
                _socket = (BluetoothSocket) m.invoke(device, 1);
            }
        } catch (Exception e) {
            LWPrintLogger.w(TAG, "BluetoothSocket(reflection) create failed", e);
            return false;
        }

        return doConnect();
    }

    /**
     * Needs _socket to be set. If the adapter is missing or disabled, closes the socket and returns
     * false.
     */
    private boolean doConnect() {
        try {
            // A missing or disabled adapter fails the attempt at once. An ongoing discovery scan
            // slows connection setup, so it is cancelled and followed by a 300 ms pause before
            // connect().
            if (_btAdapter == null || !_btAdapter.isEnabled()) {
                close();
                return false;
            }
            if (_btAdapter.isDiscovering()) {
                _btAdapter.cancelDiscovery();
                try { Thread.sleep(300); } catch (InterruptedException ignore) {}
            }
        } catch (Exception e) {
            return false;
        }

        // The connect watchdog only sets a flag on timeout and never closes the socket. A hung
        // connect() therefore returns when the platform gives up, and the flag is checked
        // afterwards.
        ConnectMonitoringThread runner = new ConnectMonitoringThread(_socket, CONNECT_TIMEOUT);
        Thread countThread = new Thread(runner);
        countThread.start();

        try {
            _socket.connect();
            LWPrintLogger.d(TAG, "BluetoothSocket connected.");
            // Marks success so the watchdog stops polling. Example: connect() returning after 11 s
            // finds the flag already set at about 10 s, so the check below closes the link and
            // returns false.
            runner.setSocketConnected();
        } catch (Exception e) {
            LWPrintLogger.w(TAG, "Connection failed: adderss=" + _socket.getRemoteDevice().getAddress(), e);
            runner.setSocketFailed();
            close();
            return false;
        }

        if (runner.isClosed()) {
            LWPrintLogger.d(TAG, "Bluetooth socket connect failed.");
            close();
            return false;
        }

        return true;
    }

    /**
     * 指定デバイスへのペアリングを実行する
     * @param device ペアリング対象デバイス
     * @return ペアリング結果
     */
    private boolean pairDevice(BluetoothDevice device) {
        LWPrintLogger.d(TAG, "Start Pairing...");

        try {
            // createBond is invoked reflectively. A false result means bonding could not start,
            // and any reflection or invoke exception also gives false.
            Method createBond = device.getClass().getMethod("createBond");
            Boolean result = (Boolean) createBond.invoke(device);
            if (!result) {
                LWPrintLogger.d(TAG, "Pairing createBond failed.");
                return false;
            }
        } catch (Exception e) {
            LWPrintLogger.w(TAG, "Pairing failed.", e);
            return false;
        }

        LWPrintLogger.d(TAG, "Pairing finished.");
        return true;
    }

    /** ソケット書き込み */
    public boolean write(byte[] buf, int timeout) {
        boolean result = false;
        if(_out == null) {
            return result;
        }

        // One watchdog per call, with timeout in milliseconds. Example: timeout 5000 and a flush
        // still blocked after about 5000 ms (polled every 100 ms) makes the watchdog close the
        // whole connection, provided _socket is still the socket captured here.
        WriteMonitoringThread runner = new WriteMonitoringThread(_socket, timeout);
        Thread countThread = new Thread(runner);
        countThread.start();

        try {
            // new String(buf) decodes with the platform default charset and is used only for the
            // log.
            LWPrintLogger.d(TAG, "write(" + buf.length + "):" + new String(buf) + "[ " + LWPrintUtil.toHexString(buf) + " ]");
            _out.write(buf);
            _out.flush();
            // Marks success to stop the watchdog. If the watchdog had already timed out, it has
            // closed the connection, and the check below turns this into false.
            runner.setSocketWrite();
            result = true;
        } catch(Exception e) {
            LWPrintLogger.w(TAG, "Exception during write", e);
            runner.setSocketWriteError();
        }

        // The watchdog sets mClosed on timeout and after an error, so a write that finished after
        // the deadline still returns false.
        if (runner.isClosed()) {
            LWPrintLogger.d(TAG, "BluetoothSocket write error.");
            result = false;
        }

        return result;
    }

    /** ソケット読み取り */
    public byte[] read(int length, int timeout) {
        // An empty array comes back when not connected, on any failure, and also for length 0, so
        // the result alone cannot tell these cases apart.
        if(_in == null) {
            return new byte[0];
        }
        byte[] msg = new byte[length];

        int totalBytesRcvd = 0;
        int bytesRcvd;
        while (totalBytesRcvd < length) {
            // A fresh watchdog per chunk makes the timeout apply to each read call, not to the
            // whole message. Example: length 8 arriving as 3 bytes and then 5, with timeout 2000,
            // gives each chunk its own 2000 ms.
            ReadMonitoringThread runner = new ReadMonitoringThread(_socket, timeout);
            Thread countThread = new Thread(runner);
            countThread.start();

            try {
                LWPrintLogger.d(TAG, "Now data reading...");
                // -1 means end of stream. The error flag makes the watchdog close the connection
                // within about 100 ms.
                if ((bytesRcvd = _in.read(msg, totalBytesRcvd, length - totalBytesRcvd)) == -1) {
                    LWPrintLogger.w(TAG, "Error during read");
                    runner.setSocketReadError();
                    return new byte[0];
                }
                runner.setSocketRead();
            } catch (Exception e) {
                LWPrintLogger.w(TAG, "Exception during read", e);
                runner.setSocketReadError();
                return new byte[0];
            }

            totalBytesRcvd += bytesRcvd;   // Keep tally of total bytes
            LWPrintLogger.d(TAG, "data received(" + totalBytesRcvd + " / " + length + ")");
        }

        return msg;
    }

    /** ソケットの読み取り可能バイトすべてを読み取る */
    public byte[] readAll(int timeout) {
        // Null means not connected or a failed read, while an empty array means nothing was
        // waiting.
        if(_in == null) {
            return null;
        }

        int length = 0;
        try {
            // Only the byte count available at this moment is read; bytes arriving later are left
            // for the next call.
            length = _in.available();
        } catch (IOException e) {
            return null;
        }

        if (length == 0) {
            return new byte[0];
        }

        byte[] msg = new byte[length];

        int totalBytesRcvd = 0;
        int bytesRcvd;
        while (totalBytesRcvd < length) {
            ReadMonitoringThread runner = new ReadMonitoringThread(_socket, timeout);
            Thread countThread = new Thread(runner);
            countThread.start();

            try {
                LWPrintLogger.d(TAG, "Now data reading[" + length + "]...");
                // Same per-chunk watchdog and end-of-stream handling as read(), except that
                // failures give null.
                if ((bytesRcvd = _in.read(msg, totalBytesRcvd, length - totalBytesRcvd)) == -1) {
                    LWPrintLogger.w(TAG, "Error during read");
                    runner.setSocketReadError();
                    return null;
                }
                runner.setSocketRead();
            } catch (Exception e) {
                LWPrintLogger.w(TAG, "Exception during read", e);
                runner.setSocketReadError();
                return null;
            }

            totalBytesRcvd += bytesRcvd;   // Keep tally of total bytes
            LWPrintLogger.d(TAG, "data received(" + totalBytesRcvd + " / " + length + ")");
        }

        return msg;
    }

    /** 接続監視スレッド */
    private class ConnectMonitoringThread implements Runnable {

        /**
         * Set from the connecting thread in doConnect and polled here every 100 ms; either flag
         * ends the wait early.
         */
        private volatile boolean    didSocketConnect = false;
        private volatile boolean    socketConnectFailed = false;
        /**
         * Set only when timeout ms pass with neither flag set. doConnect then rejects the
         * connection even if connect() later succeeded.
         */
        private volatile boolean    mClosed = false;
        private BluetoothSocket     socket;
        private int                 timeout;

        public ConnectMonitoringThread(BluetoothSocket socket, int timeout) {
            this.socket = socket;
            this.timeout = timeout;
        }

        /**
         * Example: timeout 10000 and no signal means the loop sleeps in 100 ms steps until more
         * than 10000 ms have passed, then sets mClosed without touching the socket.
         */
        public void run() {
            long start = System.currentTimeMillis();
            while (timeout > (System.currentTimeMillis() - start) && !didSocketConnect && !socketConnectFailed) {
                try {
                    Thread.sleep(100);
                } catch (Exception ignore) {}
            }

            if (!didSocketConnect && !socketConnectFailed) {
                mClosed = true;
                LWPrintLogger.d(TAG, "Reached Timeout and socket not open.");
            } else if (!didSocketConnect && socketConnectFailed) {
                LWPrintLogger.d(TAG, "socket connect failed");
            } else {
                LWPrintLogger.d(TAG, "Connected Before Timeout Thread Hit");
            }
        }

        /**
         * Sets did socket connect
         */
        public void setSocketConnected() {
            didSocketConnect = true;
        }
        public void setSocketFailed() {
            socketConnectFailed = true;
        }
        public boolean isClosed() {
            return mClosed;
        }
    }

    /** 書き込み監視スレッド */
    private class WriteMonitoringThread implements Runnable {

        /**
         * Written by write() on the calling thread and polled here. mClosed is set on timeout and
         * on error alike.
         */
        private volatile boolean    didSocketWrite = false;
        private volatile boolean    socketWriteError = false;
        private volatile boolean    mClosed = false;
        private BluetoothSocket     socket;
        private int                 timeout;

        public WriteMonitoringThread(BluetoothSocket socket, int timeout) {
            this.socket = socket;
            this.timeout = timeout;
        }

        public void run() {
            long start = System.currentTimeMillis();
            while (timeout > (System.currentTimeMillis() - start) && !didSocketWrite && !socketWriteError) {
                try {
                    Thread.sleep(100);
                } catch (Exception ignore) {}
            }

            if (!didSocketWrite && !socketWriteError) {
                mClosed = true;
                LWPrintLogger.d(TAG, "Reached write timeout.");
                // Runs DeviceManager.close() on the watchdog thread, which clears _connected, unless
                // a new connection has replaced the watched one.
                synchronized (DeviceManager.this) { if (socket == _socket) close(); }
            } else if (!didSocketWrite && socketWriteError) {
                // An error also closes the connection, so one failed write leaves isConnected()
                // false.
                mClosed = true;
                LWPrintLogger.d(TAG, "socket write error");
                synchronized (DeviceManager.this) { if (socket == _socket) close(); }
            } else {
                LWPrintLogger.d(TAG, "Write Before Timeout Thread Hit");
            }
        }

        /**
         * Sets did socket write
         */
        public void setSocketWrite() {
            didSocketWrite = true;
        }
        public void setSocketWriteError() {
            socketWriteError = true;
        }
        public boolean isClosed() {
            return mClosed;
        }
    }

    /** 読み取り監視スレッド */
    private class ReadMonitoringThread implements Runnable {

        /**
         * Unlike the other watchdogs, this one keeps no mClosed flag, and read() does not consult
         * it after the read returns.
         */
        private volatile boolean    didSocketRead = false;
        private volatile boolean    socketReadError = false;
        private BluetoothSocket     socket;
        private int                 timeout;

        public ReadMonitoringThread(BluetoothSocket socket, int timeout) {
            this.socket = socket;
            this.timeout = timeout;
        }

        public void run() {
            long start = System.currentTimeMillis();
            while (timeout > (System.currentTimeMillis() - start) && !didSocketRead && !socketReadError) {
                try {
                    Thread.sleep(100);
                } catch (Exception ignore) {}
            }

            if (!didSocketRead && !socketReadError) {
                LWPrintLogger.d(TAG, "Reached read timeout.");
                synchronized (DeviceManager.this) { if (socket == _socket) close(); }
            } else if (!didSocketRead && socketReadError) {
                LWPrintLogger.d(TAG, "socket read error");
                // A read error also tears down the connection, so after a failed read() or
                // readAll(), isConnected() turns false within about 100 ms.
                synchronized (DeviceManager.this) { if (socket == _socket) close(); }
            } else {
                LWPrintLogger.d(TAG, "Read Before Timeout Thread Hit");
            }
        }

        /**
         * Sets did socket read
         */
        public void setSocketRead() {
            didSocketRead = true;
        }
        public void setSocketReadError() {
            socketReadError = true;
        }
    }

    /** クローズ */
    public synchronized boolean close() {
        // Streams close before the socket and each failure is ignored, so close() can be repeated.
        // Holding the lock keeps a watchdog's identity check from interleaving with connect()
        // replacing _socket.
        if(_out != null) {
            try {_out.close();} catch(Exception e) {}
            _out = null;
        }
        if(_in != null) {
            try {_in.close();} catch(Exception e) {}
            _in = null;
        }
        if(_socket != null) {
            try {_socket.close();} catch(Exception e) {}
            _socket = null;
        }

        LWPrintLogger.d(TAG, "BluetoothSocket closed.");

        // Cleared even when nothing was open, so isConnected() is false after any close().
        _connected = false;

        return true;
    }

    public boolean isConnected() {
        // Reflects only connect() and close() bookkeeping. A link dropped by the remote side stays
        // true until a read or write fails and its watchdog closes it.
        return _connected;
    }
}
