/*
 * Sends print data to the printer over a TCP stream to port 9100 of the "host" entry, while status
 * exchange goes through a DeviceConnectionPort9100UDP that the constructor creates and opens. The
 * access manager and printer info of that UDP connection replace this object's own, so both
 * connections share one manager and one status length, looked up by the "usbmdl" model entry.
 * Callers construct the object, then call open() before send(). close() releases the TCP socket
 * and its streams and leaves the UDP connection open.
 */
package com.epson.lwprint.sdk.android.androidcore;

import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.LWPrintProductInformation;
import com.epson.lwprint.sdk.LWPrintUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;

public class DeviceConnectionPort9100TCP extends DeviceConnectionPort9100 {

    private final String TAG = getClass().getSimpleName();
    /**
     * Socket read timeout in milliseconds, applied by open(): 120000 ms is two minutes.
     */
    private static final int TIMEOUT = 120000;

    Socket _socket;
    InputStream _inputStream;
    OutputStream _outputStream;
    boolean isResolving;

    DeviceConnectionPort9100UDP _connectionDatagram;

    public DeviceConnectionPort9100TCP(Map<String, String> info) {
        super(info);
        if(_connectionDatagram!=null)
            _connectionDatagram.close();

        // Status exchange runs over a UDP connection whose access manager this connection shares
        _connectionDatagram = new DeviceConnectionPort9100UDP(info);
        // Opening here binds the datagram socket and resolves the host during construction. The
        // boolean result is not checked, so a failed open is only logged and construction goes on.
        _connectionDatagram.open();
        accessManager = _connectionDatagram.accessManager;
        printerInfo = _connectionDatagram.printerInfo;
        // Sets the status length again, now on the shared manager taken from the UDP connection.
        accessManager.statusLength = new LWPrintProductInformation().getStatusLengthForModel(printerInfo.get("usbmdl"));

    }

    public boolean open() {
        String host = printerInfo.get("host");
        isResolving = true;


        try {
            // Only the first successful open creates the socket. Later calls keep the existing one
            // and return true, so close() must run before a new socket can be made.
            if (_socket == null)
            {
                // Connects synchronously. An unknown host, a refusal or an I/O error lands in the
                // catch, is logged and gives false.
                _socket = new Socket(host, 9100);
                _socket.setSoTimeout(TIMEOUT);
                _inputStream = new BufferedInputStream(_socket.getInputStream());
                // Both streams are buffered, so every write must be followed by flush() for the
                // bytes to leave, as send() does.
                _outputStream = new BufferedOutputStream(_socket.getOutputStream());
            }
        }catch(Exception excp){
            LWPrintLogger.w(TAG, "", excp);
            return false;
        }

        return true;
    }


    public boolean close() {
        // The streams close before the socket. Each close error is ignored and each field is set
        // to null, so close() can be repeated and open() can reconnect afterwards.
        if(_outputStream != null){
            try{
                _outputStream.close();
            }catch(IOException excp){}
            _outputStream = null;
        }
        if(_inputStream!=null){
            try{
                _inputStream.close();
            }catch(IOException excp){}
            _inputStream = null;
        }
        if(_socket!=null){
            try{
                _socket.close();
            }catch(IOException excp){}
            _socket = null;
        }
        return true;
    }

    public boolean send(byte[] data, int dataSize){
        return send(data, dataSize, false);
    }

    public boolean send(byte[] data, int dataSize, boolean isRaster) {

        // The copy of the first dataSize bytes only feeds the hex log; the write itself uses the
        // caller's array. A dataSize larger than data.length throws from arraycopy before anything
        // is sent.
        byte[] buf = new byte[dataSize];
        System.arraycopy(data, 0, buf, 0, dataSize);

        LWPrintLogger.d(TAG, "send(TCP): " + LWPrintUtil.toHexString(buf));
        // With no open stream nothing is written and true is still returned. isRaster does not
        // change the behaviour in this class.
        if(_outputStream!=null){
            try{

                _outputStream.write(data, 0, dataSize);
                _outputStream.flush();
            }catch(IOException excp){
                LWPrintLogger.w(TAG, "", excp);
                return false;
            }
        }
        LWPrintLogger.d(TAG, "send(TCP): success");
        return true;
    }

    /**
     * Reads nothing, leaves the buffer untouched and always returns true.
     */
    public boolean receive(byte[] buffer, int bufferSize) {
        return true;
    }

}
