/*
 * Turns a native directory listing into FsEntry items. listFiles packs the path and display
 * settings into a fresh ListingState and hands it to NativeLister.list. onRawEntry and addItem
 * receive that state as a plain Object, cast it back, and append each parsed entry to its result
 * list, so the skip flag and results never carry over between calls.
 */
package com.pelvorix.fs.impl.local;

import android.content.Context;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.fs.FileRecord;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.FsEntry;

import app.filetask.Task;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class LocalFileLister {
    private static LocalFileLister instance;
    private Context context = null;
    private NumberFormat numberFormat = NumberFormat.getInstance();

    private LocalFileLister(Context context) {
        this.context = context;
        this.numberFormat.setMaximumFractionDigits(1);
    }

    /**
     * The first call creates the shared instance; later calls only swap in a non-null Context and
     * otherwise return it unchanged.
     */
    public static LocalFileLister getInstance(Context context) {
        if (instance == null) {
            instance = new LocalFileLister(context);
        } else if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Per-call state passed through native code as an Object. skipFirst starts true so the first
     * directory entry seen is dropped; queueing sends entries to pendingEntries instead of
     * results.
     */
    private class ListingState {
        public String path;
        public Map map;
        public boolean mediaMode;
        public boolean queueing;
        public List<FsEntry> results;
        public Map seenPaths;
        public boolean showHidden;
        public boolean skipFirst;
        public Queue<FileRecord> pendingEntries;

		private ListingState() {
            this.skipFirst = true;
        }
    }

    public List<FsEntry> listFiles(String path) {
        if (path == null) {
            return null;
        }
        boolean showMedia;
        boolean showHidden;
        Map existingPaths;
        List<FsEntry> results;
        Exception e;
        try {
            if (AppSettings.getInstance().getMediaMode() == 2) {
                showMedia = true;
            } else {
                showMedia = false;
            }
            showHidden = AppSettings.getInstance().isShowHiddenFiles();
            existingPaths = new HashMap();
            results = new LinkedList();
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
        try {
            ListingState state = new ListingState();
            // Only state.path gets the trailing separator, so child paths can be built by plain
            // concatenation, e.g. "/sdcard" becomes "/sdcard/"; the native call still receives the
            // path unchanged.
            if (path.equals("/") || path.endsWith("/")) {
                state.path = path;
            } else {
                state.path = path + "/";
            }
            state.map = null;
            state.mediaMode = showMedia;
            state.showHidden = showHidden;
            state.seenPaths = existingPaths;
            state.queueing = false;
            state.results = results;
            NativeLister.list(path, state);
            return results;
        } catch (Exception e2) {
            e = e2;
        }
        e.printStackTrace();
    	return results;
    }

    public boolean addItem(FileRecord es, Object o) {
        ListingState ls = (ListingState) o;
        if (ls.queueing) {
            ls.pendingEntries.add(es);
        } else if (!es.directory || !ls.skipFirst) {
            // Names starting with a dot count as hidden and are kept only when the hidden-files
            // setting is on.
            if (ls.showHidden || es.name.charAt(0) != '.') {
                FileItem file_item = new FileItem(es.path, es.isLink);
                file_item.setLastModified(es.lastModified);
                file_item.setName(es.name);
                if (es.directory) {
                    file_item.setType(FileType.FOLDER);
                } else {
                    file_item.setType(FileType.FILE);
                }
                file_item.setSize(es.size);
                file_item.setPermissions(es.permissions);
                // notify the current task about the new entry
                Task task = Task.currentTask();
                if (task != null) {
                    // Event 11 carries the new item to the running task, if any, before it joins
                    // the list.
                    task.dispatchEvent(11, new Object[]{file_item});
                }
                ls.results.add(file_item);
            }
        } else {
            ls.skipFirst = false;
        }
        return true;
    }

    public boolean onRawEntry(String permissions, long size, int lastModified, int owner, String path, Object ds) {
        ListingState state = (ListingState) ds;
        boolean directory = false;
        FileRecord es = new FileRecord("");
        es.name = path;
        // first character: 'd' directory, 'l' link, 'e' both
        if (permissions.charAt(0) == 'd' || permissions.charAt(0) == 'e') {
            directory = true;
        }
        es.directory = directory;
        if (es.directory) {
            // Directories get a trailing slash, e.g. state path "/sdcard/" and name "DCIM" give
            // "/sdcard/DCIM/".
            es.path = state.path + es.name + "/";
        } else {
            es.path = state.path + es.name;
        }
        if (es.directory) {
            es.size = 0;
        } else {
            es.size = size;
        }
        // Widened to long before scaling seconds to milliseconds, so 1700000000 becomes
        // 1700000000000 without int overflow.
        es.lastModified = (long) lastModified;
        es.lastModified *= 1000;
        es.tag = owner;
        // Keeps the nine characters after the type flag, e.g. "drwxr-xr-x" gives "rwxr-xr-x"; the
        // string needs at least ten characters.
        es.permissions = permissions.substring(1, 10);
        if (permissions.charAt(0) == 'l' || permissions.charAt(0) == 'e') {
            es.isLink = true;
        }
        return addItem(es, ds);
    }

    public boolean isIndexed(String path) {
        return NativeLister.findIndex(path) != null;
    }
}
