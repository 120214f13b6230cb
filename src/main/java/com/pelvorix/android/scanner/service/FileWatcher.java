package com.pelvorix.android.scanner.service;

import android.os.FileObserver;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * All watchers of one directory share a single FileObserver. Both static maps are guarded by the
 * watchersByDir lock.
 */
public abstract class FileWatcher {
    private static final HashMap<File, Set<FileWatcher>> watchersByDir = new HashMap<File, Set<FileWatcher>>();
    private static final HashMap<File, FileObserver> observersByDir = new HashMap<File, FileObserver>();
    private final int eventMask;
    private final File dir;

    public FileWatcher(String path) {
        // 4095 is FileObserver.ALL_EVENTS, every inotify bit up to DELETE_SELF and MOVE_SELF.
        this(path, FileObserver.ALL_EVENTS);
    }

    public FileWatcher(String path, int mask) {
        this.dir = new File(path);
        this.eventMask = mask;
    }

    // One FileObserver serves every watcher of a directory; events go to each watcher whose mask matches
    private void dispatchEvent(int event, String path) {
        synchronized (watchersByDir) {
            for (FileWatcher fileWatcher : watchersByDir.get(this.dir)) {
                if ((fileWatcher.eventMask & event) == 0) continue;
                fileWatcher.onWatchEvent(event, path);
            }
        }
    }

    public abstract void onWatchEvent(int event, String path);

    public void startWatching() {
        FileObserver fileObserver;
        synchronized (watchersByDir) {
            fileObserver = observersByDir.get(this.dir);
            if (fileObserver == null) {
                // The observer is created by the first watcher, but dispatch looks up watchers by
                // directory, so later watchers of the same directory get its events too.
                fileObserver = new FileObserver(this.dir.getPath()) {
                    @Override
                    public void onEvent(int event, String path) {
                        FileWatcher.this.dispatchEvent(event, path);
                    }
                };
                observersByDir.put(this.dir, fileObserver);
            }
            Set<FileWatcher> watchers = watchersByDir.get(this.dir);
            if (watchers == null) {
                watchers = new HashSet<FileWatcher>();
            }
            watchers.add(this);
            watchersByDir.put(this.dir, watchers);
        }
        if (fileObserver == null) return;
        // Called outside the lock on every registration, including for an observer that is already
        // watching.
        fileObserver.startWatching();
    }

    public void stopWatching() {
        FileObserver fileObserver;
        synchronized (watchersByDir) {
            Set<FileWatcher> watchers = watchersByDir.get(this.dir);
            if (watchers == null) {
                return;
            }
            watchers.remove(this);
            fileObserver = null;
            if (watchers.size() == 0) {
                // The observer is stopped only when the last watcher leaves. The empty set stays
                // mapped and is reused by a later start.
                fileObserver = observersByDir.remove(this.dir);
            }
        }
        if (fileObserver == null) return;
        fileObserver.stopWatching();
    }
}
