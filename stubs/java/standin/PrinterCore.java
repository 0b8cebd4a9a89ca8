package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.epson.lwprint.sdk.LWPrintProductInformation;

/**
 * Stand-in for a label printer's engine, the part every transport shares: its status fields and
 * status block, the job stream (command frames, raster rows, form feeds; layouts in
 * src/main/cpp/commandfilter.c), the count of pages printed in a job (PP), and each printed page
 * written as a PNG, black dots on white. A transport hands it the stream and asks for status.
 */
public class PrinterCore {

    /** Status fields: key, offset in the status block, byte count (big-endian). */
    private static final Object[][] FIELDS = {
        {"ST", 1, 1}, {"ER", 2, 1}, {"TW", 3, 1}, {"TR", 4, 1}, {"EI", 5, 1},
        {"TO", 8, 1}, {"IR", 9, 1}, {"RR", 10, 1}, {"EJ", 11, 1}, {"PP", 12, 2}, {"ER2", 14, 1},
        {"EI2", 15, 1}, {"EJ2", 16, 1}, {"TC", 17, 1}, {"RC", 18, 1}, {"JI", 19, 1},
        {"TS", 20, 1}, {"T8S", 21, 1}, {"T8O", 22, 1}, {"T8T", 23, 1}, {"T8B", 24, 1}, {"RB", 25, 4},
        {"WA", 29, 1}, {"PPN", 30, 2}, {"TWS", 32, 1}, {"BR", 33, 1}, {"BTLM", 34, 4},
        {"BTLI", 38, 4}, {"BTUL", 42, 4}, {"BLT", 46, 2}, {"BLC", 48, 2}, {"BTR", 50, 4},
        {"BRR", 54, 4}, {"BTW", 58, 1}, {"BTK", 59, 2}, {"BPS", 61, 1}, {"BO", 62, 1},
        {"BPD", 63, 1}, {"BHD", 64, 1}, {"RES3", 65, 1}};
    /** Job environment commands and the settings they carry. */
    private static final String JOB_COMMANDS = "CXHDSWOP";
    private static final String[] JOB_SETTINGS = {"copies", "tapeCut", "halfCut", "density", "speed", "tapeWidth", "objectType", "priority"};

    public final String model;
    public final String name;
    public final int statusLength;
    /** Echo each log line to standard output. */
    public boolean echo;

    private final File out;
    private final Map<String, Integer> fields = new HashMap<String, Integer>();
    private final List<String> log = new ArrayList<String>();
    private final List<File> pages = new ArrayList<File>();
    private int error;
    private int errorAfterPages = -1;
    private boolean errorShown;
    private int er;
    private boolean job;
    private int printed;
    private int busyPolls;
    private int busyStatus;
    private List<byte[]> rows;
    private int dots;

    /** model is the usbmdl string (it gives the status length), out the folder for the PNGs. */
    public PrinterCore(String model, String name, File out) {
        this.model = model;
        this.name = name;
        this.out = out;
        statusLength = new LWPrintProductInformation().getStatusLengthForModel(model);
        fields.put("TW", 18);
    }

    /** Sets a status field other than ST, ER and PP, e.g. TW (tape width in mm) or TR; ER2 follows ER until set. */
    public synchronized void set(String key, int value) {
        fields.put(key, value);
    }

    /**
     * Reports error code ER: at once when afterPages < 0 (until changed), else once, when a job has
     * printed afterPages pages; then the rest of the job is dropped and the error lasts until the
     * job stream ends, as if the user cleared it.
     */
    public synchronized void setError(int code, int afterPages) {
        error = code;
        errorAfterPages = afterPages;
        errorShown = false;
        er = (afterPages < 0) ? code : 0;
    }

    /** The value of a status field now. */
    public synchronized int field(String key) {
        if (key.equals("ST")) return (er != 0) ? 0 : job ? 2 : (busyPolls > 0) ? busyStatus : 0;
        if (key.equals("ER") || (key.equals("ER2") && !fields.containsKey(key))) return er;
        if (key.equals("PP")) return printed;
        Integer v = fields.get(key);
        return (v == null) ? 0 : v;
    }

    /** The status block of the model's length. A print end or feed shows busy in one block. */
    public synchronized byte[] status() {
        byte[] s = new byte[statusLength];
        for (Object[] f : FIELDS) {
            int offset = (Integer) f[1], size = (Integer) f[2], v = field((String) f[0]);
            for (int i = 0; i < size && offset + size <= s.length; i++) {
                s[offset + i] = (byte) (v >> (8 * (size - 1 - i)));
            }
        }
        if (busyPolls > 0 && !job) busyPolls--;
        return s;
    }

    /** Ready for a job: none is being received. */
    public synchronized boolean ready() {
        return !job;
    }

    /** Drops any partial job and shows idle. */
    public synchronized void reset() {
        if (job) log("reset: job dropped after " + printed + " pages");
        job = false;
        rows = null;
        busyPolls = 0;
    }

    public synchronized List<String> log() {
        return new ArrayList<String>(log);
    }

    /** The PNGs written so far, in print order. */
    public synchronized List<File> pages() {
        return new ArrayList<File>(pages);
    }

    /** Reads one job stream to its end. */
    public void readJob(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(new BufferedInputStream(in));
        try {
            for (int b; (b = d.read()) >= 0; ) {
                int c = (b == 0x1b) ? d.readUnsignedByte() : -1;
                if (b == 0x0c) {
                    formFeed();
                } else if (c == 0x2e) {
                    byte[] head = new byte[6];
                    d.readFully(head);
                    int n = (head[4] & 0xff) | ((head[5] & 0xff) << 8);
                    byte[] row = new byte[(n + 7) / 8];
                    d.readFully(row);
                    row(n, row);
                } else if (c == 0x7b) {
                    byte[] f = new byte[d.readUnsignedByte()];
                    d.readFully(f);
                    int sum = 0;
                    for (int i = 0; i < f.length - 2; i++) sum += f[i];
                    if (f.length < 3 || f[f.length - 1] != 0x7d || (byte) sum != f[f.length - 2]) {
                        log("bad frame " + Arrays.toString(f));
                    } else {
                        command(f[0] & 0xff, Arrays.copyOfRange(f, 1, f.length - 2));
                    }
                } else {
                    log("unknown byte " + b);
                }
            }
        } catch (EOFException e) {
            log("stream cut short");
        } finally {
            streamEnded();
        }
    }

    /** One command frame: job settings, page layout, print end, feed. */
    protected synchronized void command(int cmd, byte[] d) {
        int setting = JOB_COMMANDS.indexOf(cmd);
        if (er != 0) {
            return;
        } else if (setting >= 0) {
            if (!job) {
                job = true;
                printed = 0;
            }
            log(JOB_SETTINGS[setting] + "=" + (cmd == 'D' ? d[0] : d[0] & 0xff) + (d.length > 1 ? "," + d[1] : ""));
        } else if (cmd == 'L') {
            dots = (d[4] & 0xff) | ((d[5] & 0xff) << 8);
            rows = new ArrayList<byte[]>();
        } else if (cmd == 0x40) {
            log("print end after " + printed + " pages");
            job = false;
            busyPolls = 1;
            busyStatus = 2;
        } else if (cmd == 0x2b) {
            log(d[0] == 0 ? "feed" : "feed and cut");
            busyPolls = 1;
            busyStatus = 1;
        } else {
            log("unknown command " + cmd);
        }
    }

    private synchronized void row(int n, byte[] row) {
        if (er == 0 && rows != null && n == dots) rows.add(row);
    }

    private synchronized void formFeed() throws IOException {
        if (er != 0 || rows == null) return;
        BufferedImage image = new BufferedImage(Math.max(rows.size(), 1), Math.max(dots, 1), BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < rows.size(); x++) {
            for (int j = 0; j < dots; j++) {
                boolean dark = (rows.get(x)[j / 8] & (0x80 >> (j % 8))) != 0;
                image.setRGB(x, dots - 1 - j, dark ? 0 : 0xffffff);
            }
        }
        out.mkdirs();
        File file = new File(out, String.format("page-%03d.png", pages.size() + 1));
        ImageIO.write(image, "png", file);
        pages.add(file);
        rows = null;
        printed++;
        log("page " + file.getName() + " " + image.getWidth() + "x" + image.getHeight());
        if (printed == errorAfterPages && !errorShown) {
            errorShown = true;
            er = error;
            log("error " + error);
        }
    }

    private synchronized void streamEnded() {
        if (job) log("job dropped after " + printed + " pages");
        job = false;
        rows = null;
        if (errorShown) er = 0;
    }

    /** Runs r on a daemon thread, as each transport serves its connections. */
    static Thread run(Runnable r) {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void log(String line) {
        log.add(line);
        if (echo) System.out.println(line);
    }
}
