package standin;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for a label printer's Bluetooth side (no radio here): a PrinterCore at a Bluetooth
 * address, reached through the RFCOMM sockets of Robolectric's Bluetooth shadows. Rfcomm (named
 * in robolectric.properties) joins a socket that connects to the address to the printer: what the
 * app writes is read as a job stream, and status goes back on the socket's input stream.
 *
 * Besides the job stream's commands it takes reset (0x21) and status on and off ('Q' for 8-byte
 * status models, 'I' for the others; data 05 00 on, 00 00 off). While on, it sends a status each
 * time the app has read the last one; off stops that and sends one status at once. A status is a
 * 64-byte text block for 8-byte status models ('@', "XX:hh" fields as many as fit, '\n', 0xFF),
 * otherwise a 13-byte prefix ('@' and the model name) and the model's status block.
 */
public class BluetoothSide extends PrinterCore {

    private static final String[] TEXT_FIELDS = {"ST", "ER", "TW", "TR", "EI", "TO", "IR", "RR", "EJ", "WR", "RV", "CT", "OP"};
    private static final Map<String, BluetoothSide> PRINTERS = new ConcurrentHashMap<String, BluetoothSide>();

    public final String address;
    /** The status stream of the connection being read. */
    private volatile OutputStream host;
    private volatile boolean statusOn;

    public BluetoothSide(String address, String model, String name, File out) {
        super(model, name, out);
        this.address = address;
    }

    /** Puts the printer at its address. */
    public BluetoothSide start() {
        PRINTERS.put(address, this);
        return this;
    }

    /** Takes the printer away from its address. */
    public void stop() {
        PRINTERS.remove(address, this);
    }

    /** Reads the connection's job stream until the app closes it, and sends status while on. */
    private void serve(BluetoothSocket socket) throws IOException {
        ShadowBluetoothSocket s = Shadow.extract(socket);
        InputStream fromApp = s.getOutputStreamSink();
        InputStream appInput = socket.getInputStream();
        OutputStream toApp = s.getInputStreamFeeder();
        host = toApp;
        statusOn = false;
        // Reads block: a piped writer waiting for room wakes at once only for a reader waiting
        // for data, so status goes out from a second thread.
        Thread reader = run(() -> {
            try {
                readJob(fromApp);
            } catch (IOException e) {
                // the app is gone
            }
        });
        run(() -> {
            try {
                while (reader.isAlive()) {
                    if (statusOn && appInput.available() == 0) send(toApp);
                    Thread.sleep(10);
                }
            } catch (IOException | InterruptedException e) {
                // the app is gone
            }
        });
    }

    @Override
    protected synchronized void command(int cmd, byte[] d) {
        if (cmd == (statusLength == 8 ? 'Q' : 'I') && d.length == 2) {
            statusOn = d[0] != 0;
            if (!statusOn) {
                try {
                    send(host);
                } catch (IOException e) {
                    // the app is gone
                }
            }
        } else if (cmd == 0x21) {
            reset();
        } else {
            super.command(cmd, d);
        }
    }

    private void send(OutputStream out) throws IOException {
        out.write(block());
        out.flush();
    }

    /** One status as the app reads it. */
    private synchronized byte[] block() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (statusLength == 8) {
            StringBuilder text = new StringBuilder("@");
            for (String key : TEXT_FIELDS) {
                if (text.length() + 6 <= 62) text.append(String.format("%s:%02X ", key, field(key) & 0xff));
            }
            status();   // counts as a status taken, as a print end or feed shows busy in one
            byte[] t = Arrays.copyOf(text.toString().getBytes("US-ASCII"), 64);
            Arrays.fill(t, text.length(), 62, (byte) ' ');
            t[62] = '\n';
            t[63] = (byte) 0xff;
            b.write(t);
        } else {
            b.write(Arrays.copyOf(("@" + model).getBytes("US-ASCII"), 13));
            b.write(status());
        }
        return b.toByteArray();
    }

    /** Shadow of BluetoothSocket: a connect reaches the printer at the remote address, if there is one. */
    @Implements(BluetoothSocket.class)
    public static class Rfcomm extends ShadowBluetoothSocket {

        @RealObject
        private BluetoothSocket socket;

        @Override
        @Implementation
        protected void connect() throws IOException {
            BluetoothSide printer = PRINTERS.get(socket.getRemoteDevice().getAddress());
            if (printer == null) throw new IOException("no printer at " + socket.getRemoteDevice().getAddress());
            super.connect();
            printer.serve(socket);
        }
    }
}
