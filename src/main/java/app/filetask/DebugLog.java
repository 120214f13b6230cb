/*
 * Static debug logging front end in which every public call first checks isEnabled. On first use,
 * isEnabled installs a java.util.logging sink and turns logging on only if that logger accepts
 * debug-level records. A call that passes formats its text, may print a timestamped line to
 * standard output, and hands the message and level to each registered Sink in the order they were
 * added. loggingEnabled and printEnabled are class-wide flags settled once by initialize under the
 * class lock.
 */
package app.filetask;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public abstract class DebugLog {

    // =========================================================================
    // Fields
    // =========================================================================
    private static boolean loggingEnabled = false;
    private static boolean initialized = false;
    /**
     * Controls the console line in write; fixed at initialization.
     */
    private static boolean printEnabled = false;
    private static final String className = DebugLog.class.getName();
    private static final Vector excludedNames = new Vector();
    private static boolean pendingFlush = false;
    /**
     * Registered sinks in the order added. addSink does not reject duplicates, so a sink added
     * twice receives each message twice.
     */
    private static Vector sinks = new Vector();

    static {
        excludedNames.addElement(className);
    }

    // =========================================================================
    // Formatting Helpers
    // =========================================================================

    private DebugLog() {
    }

    /**
     * Zero-pads to two digits for the timestamp, so 7 becomes 07.
     */
    private static String pad2(int value) {
        if (value > 9) {
            return String.valueOf(value);
        } else {
            return "0" + String.valueOf(value);
        }
    }

    /**
     * Zero-pads milliseconds to three digits, so 5 becomes 005 and 42 becomes 042.
     */
    private static String pad3(int value) {
        if (value > 99) {
            return String.valueOf(value);
        } else if (value > 9) {
            return "0" + String.valueOf(value);
        } else {
            return "00" + String.valueOf(value);
        }
    }

    // =========================================================================
    // Sink Management & Notification
    // =========================================================================

    private static void initialize() {
        // isEnabled reads initialized without the lock, so the flag is checked again here to keep
        // setup to a single run.
        synchronized (DebugLog.class) {
            if (initialized) {
                return;
            }

            initialized = true;
            // Copies loggingEnabled before the sink check below can raise it. A logger that
            // accepts FINE therefore turns on sink output but leaves console printing as it was.
            printEnabled = loggingEnabled;

            // Any failure while creating or querying the java.util.logging sink is swallowed,
            // which leaves loggingEnabled false.
            try {
                LevelSink levelSink = new JulLevelSink();
                addSink(levelSink);
                if (levelSink.isLoggable(Sink.LEVEL_DEBUG)) {
                    loggingEnabled = true;
                }
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    /**
     * Runs each sink synchronously on the caller's thread; an exception from one sink propagates
     * and skips the sinks after it.
     */
    private static void notifySinks(int level, String message, Throwable throwable) {
        for (Enumeration e = sinks.elements(); e.hasMoreElements(); ) {
            final Sink sink = (Sink) e.nextElement();
            sink.write(level, message, throwable);
        }
    }

    public static void addSink(Sink sink) {
        sinks.addElement(sink);
    }

    // =========================================================================
    // Public API
    // =========================================================================

    public static boolean isEnabled() {
        // Every public logging call, the error ones included, goes through this check, so with
        // debug-level logging off nothing is printed or sent to sinks.
        if (!initialized) {
            initialize();
        }
        return loggingEnabled;
    }

    public static void debug(String message) {
        if (!isEnabled()) {
            return;
        }

        write(message, null, null);
        flushPending();
        notifySinks(Sink.LEVEL_DEBUG, message, null);
    }

    /**
     * The message under a tag, as "tag: message".
     */
    public static void debug(String tag, String message) {
        debug(tag + ": " + message);
    }

    public static void debugBoolean(String message, boolean value) {
        if (!isEnabled()) {
            return;
        }

        write(message, " ", String.valueOf(value));
        flushPending();
        notifySinks(Sink.LEVEL_DEBUG, message + " " + value, null);
    }

    public static void debugLong(String message, long value) {
        if (!isEnabled()) {
            return;
        }

        write(message, " ", Long.toString(value));
        flushPending();
        notifySinks(Sink.LEVEL_DEBUG, message + " " + Long.toString(value), null);
    }

    public static void debugNamedLong(String message, String name, long value) {
        if (!isEnabled()) {
            return;
        }

        // The value is shown in hex through HexUtils.toHex: name id and value 255 add " id 0xff"
        // after the message.
        write(message, " " + name + " 0x", HexUtils.toHex(value));
        flushPending();
        notifySinks(Sink.LEVEL_DEBUG, message + " " + name + " 0x" + HexUtils.toHex(value), null);
    }

    public static void error(String message) {
        if (!isEnabled()) {
            return;
        }

        // The console line gets an "error " prefix, while sinks receive only the bare message at
        // LEVEL_ERROR.
        write("error ", message, null);
        flushPending();
        notifySinks(Sink.LEVEL_ERROR, message, null);
    }

    public static void errorLong(String message, long value) {
        if (!isEnabled()) {
            return;
        }

        write(message, " 0x", HexUtils.toHex(value));
        flushPending();
        notifySinks(Sink.LEVEL_ERROR, message + " 0x" + HexUtils.toHex(value), null);
    }

    public static void errorException(String message, Throwable throwable) {
        if (!isEnabled()) {
            return;
        }

        // throwable must be non-null; otherwise printStackTrace throws NullPointerException after
        // the line has been written.
        write("error ", message, " " + throwable);
        flushPending();
        throwable.printStackTrace();
        notifySinks(Sink.LEVEL_ERROR, message, throwable);
    }

    public static void debugException(String message, Throwable throwable) {
        if (!isEnabled()) {
            return;
        }

        // throwable must be non-null, since its toString is called before anything is written.
        write(message, " ", throwable.toString());
        flushPending();
        throwable.printStackTrace();
        notifySinks(Sink.LEVEL_DEBUG, message, throwable);
    }

    public static void debugBytes(String name, byte[] data) {
        // A null array is passed with length 0, so debugBytesRange reports it as null instead of
        // indexing into it.
        debugBytesRange(name, data, 0, data == null ? 0 : data.length);
    }

    /**
     * offset and length are not checked against the array, so a range past its end throws
     * ArrayIndexOutOfBoundsException. Bytes print as signed decimals: {1, -2, 3} gives " [1, -2,
     * 3]", and a range of more than four bytes also gets its length, as in " [...] 6".
     */
    public static void debugBytesRange(String name, byte[] data, int offset, int length) {
        if (!isEnabled()) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        if (data == null) {
            sb.append(" null byte[]");
        } else {
            sb.append(" [");
            for (int i = offset; i < offset + length; i++) {
                if (i != offset) {
                    sb.append(", ");
                }
                sb.append(new Byte(data[i]).toString());
            }
            sb.append("]");
            if (length > 4) {
                sb.append(" ").append(length);
            }
        }

        write(name, sb.toString(), null);
        flushPending();
        notifySinks(Sink.LEVEL_DEBUG, name + sb.toString(), null);
    }

    /**
     * Builds "HH:mm:ss.SSS " from the local clock and appends the three parts, skipping any that
     * are null; debugLong("count", 12) prints a line such as 09:05:03.007 count 12. Any failure
     * while formatting or printing is dropped.
     */
    private static void write(String level, String message, String detail) {
        if (!printEnabled) {
            return;
        }

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(System.currentTimeMillis()));

            StringBuffer sb = new StringBuffer();
            sb.append(DebugLog.pad2(calendar.get(Calendar.HOUR_OF_DAY))).append(":");
            sb.append(DebugLog.pad2(calendar.get(Calendar.MINUTE))).append(":");
            sb.append(DebugLog.pad2(calendar.get(Calendar.SECOND))).append(".");
            sb.append(DebugLog.pad3(calendar.get(Calendar.MILLISECOND))).append(" ");
            sb.append(level);

            if (message != null) {
                sb.append(message);
            }
            if (detail != null) {
                sb.append(detail);
            }

            System.out.println(sb.toString());
        } catch (Throwable t) {
            return;
        }
    }

    private static void flushPending() {
        if (pendingFlush || printEnabled) {
            return;
        }
    }

    // =========================================================================
    // Sink Interfaces
    // =========================================================================

    public static interface LevelSink extends Sink {
        boolean isLoggable(int level);
    }

    public static interface Sink {
        /**
         * Level codes checked by JulLevelSink, which maps ERROR to SEVERE and DEBUG to FINE.
         */
        int LEVEL_ERROR = 4;
        int LEVEL_DEBUG = 1;

        void write(int level, String message, Throwable throwable);
    }
}
