package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import com.epson.lwprint.sdk.LWPrintProductInformation;

/**
 * Stand-in for a network label printer (no device here): TCP and UDP port 9100 on one loopback
 * address, optionally advertised over DNS-SD with JmDNS. UDP answers the 32-byte requests
 * (engage, check, release, status, device information, port status, reset); TCP carries job
 * streams to a PrinterCore, which does the printer's work.
 *
 * Settings (constructor map, or standin.KEY system properties / KEY=value arguments to main):
 * address (127.0.0.1), model (usbmdl, LW-1000P), name (StandIn), product (DNS-SD TXT, default the
 * getBonjourSupportModels entry holding the model), out (PNG folder, target/standin-pages), dnssd
 * (false), error and errorAfterPages (see PrinterCore.setError), and any status field such as
 * TW or TR.
 */
public class StandInPrinter {

    public static final int PORT = 9100;
    public static final String SERVICE_TYPE = "_pdl-datastream._tcp.local.";

    public final PrinterCore core;
    public final InetAddress address;
    private final String product;
    private final boolean dnssd;
    private ServerSocket tcp;
    private DatagramSocket udp;
    private volatile Socket client;
    private Thread tcpThread;
    private Thread udpThread;
    private JmDNS jmdns;
    /** IPv4 address of the host holding the printer, or null. */
    private byte[] owner;

    public StandInPrinter(Map<String, String> settings) throws IOException {
        Map<String, String> s = new HashMap<String, String>(settings);
        address = InetAddress.getByName(take(s, "address", "127.0.0.1"));
        if (!address.isLoopbackAddress()) throw new IOException("not a loopback address: " + address);
        String model = take(s, "model", "LW-1000P");
        core = new PrinterCore(model, take(s, "name", "StandIn"), new File(take(s, "out", "target/standin-pages")));
        String product = model;
        for (String m : new LWPrintProductInformation().getBonjourSupportModels()) {
            if (m.contains(model)) product = m;
        }
        this.product = take(s, "product", product);
        dnssd = Boolean.parseBoolean(take(s, "dnssd", "false"));
        core.setError(Integer.decode(take(s, "error", "0")), Integer.decode(take(s, "errorAfterPages", "-1")));
        for (Map.Entry<String, String> e : s.entrySet()) {
            core.set(e.getKey(), Integer.decode(e.getValue()));
        }
    }

    private static String take(Map<String, String> s, String key, String byDefault) {
        String v = s.remove(key);
        return (v == null) ? byDefault : v;
    }

    public StandInPrinter start() throws IOException {
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(address, PORT));
        udp = new DatagramSocket(new InetSocketAddress(address, PORT));
        tcpThread = PrinterCore.run(this::serveTcp);
        udpThread = PrinterCore.run(this::serveUdp);
        if (dnssd) {
            Map<String, String> txt = new HashMap<String, String>();
            txt.put("product", product);
            txt.put("usb_MDL", core.model);
            jmdns = JmDNS.create(address, core.name);
            jmdns.registerService(ServiceInfo.create(SERVICE_TYPE, core.name, PORT, 0, 0, txt));
        }
        return this;
    }

    /** Withdraws the service and closes every socket. */
    public void stop() throws IOException {
        if (jmdns != null) {
            jmdns.unregisterAllServices();
            jmdns.close();
        }
        tcp.close();
        udp.close();
        Socket c = client;
        if (c != null) c.close();
        try {
            // A socket closed under a blocked thread frees its port only when that thread leaves.
            tcpThread.join(1000);
            udpThread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serveTcp() {
        while (!tcp.isClosed()) {
            try (Socket c = tcp.accept()) {
                client = c;
                core.readJob(c.getInputStream());
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serveUdp() {
        byte[] buf = new byte[256];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                if (p.getLength() < 32) continue;
                byte[] reply = answer(Arrays.copyOf(buf, 32));
                udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** The reply to one request: its 32 bytes, then the command's data. */
    private byte[] answer(byte[] request) throws IOException {
        int cmd = ((request[2] & 0xff) << 8) | (request[3] & 0xff);
        byte[] host = Arrays.copyOfRange(request, 16, 20);
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        r.write(request);
        if (cmd == 1) {
            r.write(core.status());
        } else if (cmd >= 2 && cmd <= 4) {
            r.write(cmd);
            r.write(access(cmd, host) ? 0 : 1);
            r.write(0);
        } else if (cmd == 5) {
            r.write(Arrays.copyOf(core.model.getBytes("US-ASCII"), 32));
            r.write(Arrays.copyOf(core.name.getBytes("US-ASCII"), 32));
        } else if (cmd == 0x100) {
            r.write(core.ready() ? 0x10 : 0);
        } else if (cmd == 0x101) {
            core.reset();
        }
        return r.toByteArray();
    }

    /** Engage (2) holds the printer for a free or the same host; check (4) and release (3) need the holder. */
    private synchronized boolean access(int cmd, byte[] host) {
        if (cmd == 2 && owner == null) owner = host;
        boolean held = Arrays.equals(owner, host);
        if (cmd == 3 && held) owner = null;
        return held;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> s = new HashMap<String, String>();
        for (String k : System.getProperties().stringPropertyNames()) {
            if (k.startsWith("standin.")) s.put(k.substring(8), System.getProperty(k));
        }
        for (String a : args) {
            s.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        }
        StandInPrinter p = new StandInPrinter(s).start();
        p.core.echo = true;
        System.out.println("stand-in printer " + p.core.model + " \"" + p.core.name + "\" on "
                + p.address.getHostAddress() + ":" + PORT + " (TCP/UDP)" + (p.dnssd ? ", DNS-SD" : ""));
        Thread.currentThread().join();
    }
}
