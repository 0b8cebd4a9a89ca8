/*
 * Exchanges single datagrams with port 9100 of the "host" entry, serving as the connection behind
 * an AccessManagerPort9100 created around it. The constructor builds that manager and sets its
 * status length from the "usbmdl" model entry. open() binds a local datagram socket and resolves
 * the host, send() addresses each packet to the resolved host, and receive() waits for one reply.
 * Until open() succeeds, send and receive skip the network and return true.
 */
package com.epson.lwprint.sdk.android.androidcore;

import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.LWPrintProductInformation;
import com.epson.lwprint.sdk.LWPrintUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;

public class DeviceConnectionPort9100UDP extends DeviceConnectionPort9100 {

    private final String TAG = getClass().getSimpleName();
    /**
     * Receive timeout in milliseconds: receive() gives up after 3000 ms, which is three seconds.
     */
    private static final int TIMEOUT = 3000;
    DatagramSocket _datagramSocket;
    InetAddress _inetAddress;

    public DeviceConnectionPort9100UDP(Map<String, String> info) {
        super(info);
        accessManager = new AccessManagerPort9100(this);
        accessManager.statusLength = new LWPrintProductInformation().getStatusLengthForModel(printerInfo.get("usbmdl"));
        _datagramSocket = null;

    }

    public boolean open() {
        // Already open: the existing socket and resolved address are kept, so open() may be called
        // repeatedly.
        if(_datagramSocket!=null)
            return true;

        String host = printerInfo.get("host");

        try {
            // The no-argument constructor binds any free local port, and replies must arrive on
            // that same port.
            _datagramSocket = new DatagramSocket();
            _datagramSocket.setSoTimeout(TIMEOUT);
            // Resolution may block on a DNS lookup. An unknown host throws, and the catch closes
            // the socket just created so that a later open() starts over.
            _inetAddress = InetAddress.getByName(host);
        }catch(Exception excp){
            LWPrintLogger.w(TAG, "", excp);
            close();
            return false;
        }
        return true;
    }

    public boolean close(){
        if(_datagramSocket!=null){
            _datagramSocket.close();
            _datagramSocket = null;
        }
        return true;
    }

    public boolean send(byte[] data, int dataSize){
        return send(data, dataSize, false);
    }

    public boolean send(byte[] data, int dataSize, boolean isRaster){
        byte[] buf = new byte[dataSize];
        System.arraycopy(data, 0, buf, 0, dataSize);

        LWPrintLogger.d(TAG, "send(UDP): " + LWPrintUtil.toHexString(buf));
        if(_datagramSocket!=null){
            try {
                // Sends the first dataSize bytes of the caller's array as one packet. A dataSize
                // above data.length has already thrown from arraycopy.
                DatagramPacket packet = new DatagramPacket(data, dataSize, _inetAddress, 9100);
                _datagramSocket.send(packet);
            }catch(IOException excp){
                LWPrintLogger.w(TAG, "", excp);
                return false;
            }
        }
        return true;
    }

    public boolean receive(byte[] buffer, int bufferSize) {
        if(_datagramSocket!=null){
            try {
                // Blocks until one packet arrives, or until the 3 s timeout throws
                // SocketTimeoutException; that is an IOException, so the result is false. A packet
                // longer than bufferSize is cut to fit, and its actual length is not reported
                // back.
                DatagramPacket packet = new DatagramPacket(buffer, bufferSize);
                _datagramSocket.receive(packet);
            }catch(IOException excp){
                LWPrintLogger.w(TAG, "", excp);
                return false;
            }
        }

        // Logs all bufferSize bytes, so bytes past the end of a short packet also appear in the
        // log.
        byte[] data = new byte[bufferSize];
        System.arraycopy(buffer, 0, data, 0, bufferSize);
        LWPrintLogger.d(TAG, "receive(UDP): " + LWPrintUtil.toHexString(data));
        return true;
    }

}
