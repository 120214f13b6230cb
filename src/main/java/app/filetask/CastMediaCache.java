package app.filetask;

import com.pelvorix.fs.FsEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries handed to each cast receiver, by its address; a receiver's entries are dropped when
 * another one takes over.
 */
public class CastMediaCache {

    private static final Map<String, List<FsEntry>> entries = new HashMap<String, List<FsEntry>>();

    public static synchronized void add(String ip, FsEntry entry) {
        if (ip == null || entry == null) {
            return;
        }
        List<FsEntry> list = entries.get(ip);
        if (list == null) {
            list = new ArrayList<FsEntry>();
            entries.put(ip, list);
        }
        list.add(entry);
    }

    public static synchronized void remove(String ip) {
        entries.remove(ip);
    }
}
