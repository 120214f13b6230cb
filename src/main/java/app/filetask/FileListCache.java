/*
 * Keeps a category's file list as a plain text file of paths, one per line, so later loads can
 * skip a full recursive search. loadFiles either reads that cache or collects from all storage
 * roots and saves the result on a separate thread. When reading the cache and shouldNotify allows
 * it, it also starts a RefreshTask that re-collects in the background and redraws the current page
 * only if the path list changed. Cache reads and writes share one lock object, and subclasses
 * supply the cache path, search category, notify flag and loading flag.
 */
package app.filetask;

import android.os.AsyncTask;
import android.os.Looper;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.local.LocalFileItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FileListCache implements FileSystem {
    /**
     * Background re-scan compared against the list already shown; it yields a non-null result only
     * when the page should be redrawn.
     */
    class RefreshTask extends AsyncTask<String, Integer, List<FsEntry>> {
        private List<FsEntry> files;
        private BaseDevicePage view;

        public RefreshTask(BaseDevicePage view, List<FsEntry> files) {
            this.view = view;
            this.files = files;
        }

        /**
         * Compares by path in order, so the same paths in a different order count as different and
         * cause a rewrite and redraw.
         */
        private boolean sameFiles(List<FsEntry> files1, List<FsEntry> files2) {
            if (files1.size() != files2.size()) {
                return false;
            }
            for (int i = 0; i < files1.size(); i++) {
                if (!files1.get(i).getPath().equals(files2.get(i).getPath())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns the new list, after saving it to the cache, when it differs from the shown one,
         * and null when nothing changed. On FileSystemException it returns whatever newList holds,
         * which is null if collectFiles itself threw.
         */
        protected List<FsEntry> doRefresh(String... params) {
            List<FsEntry> newList = null;
            try {
                newList = FileListCache.this.collectFiles();
                if (!sameFiles(this.files, newList)) {
                    FileListCache.this.saveFileList(newList);
                    return newList;
                }
            } catch (FileSystemException e) {
                e.printStackTrace();
                return newList;
            }
            return null;
        }

        protected void onResult(List<FsEntry> result) {
            // Redraws only for a changed list and only when the page is not already refreshing.
            if (result != null && this.view != null && !this.view.isRefreshing()) {
                this.view.refresh(true);
            }
        }

        @Override
        protected List<FsEntry> doInBackground(String... params) {
            return doRefresh(params);
        }

        @Override
        protected void onPostExecute(List<FsEntry> result) {
            onResult(result);
        }
    }

    /**
     * Searches each storage root once. Roots are sorted so a root comes before any path that
     * starts with it, and those later paths are then skipped. Example: roots /a/b and /a sort as
     * /a, /a/b; /a/b starts with /a, so only /a is searched.
     */
    private List<FsEntry> collectFiles() {
        List files = new ArrayList();
        int i;
        List<String> list = new ArrayList<>();
        list.addAll(FileUtils.getStoragePaths());
        Collections.sort(list);
        outer:
        for (i = 0; i < list.size(); i++) {
            int j = 0;
            // skip paths lying under an already searched root
            while (j < i) {
                if (!list.get(i).startsWith(list.get(j))) {
                    j++;
                } else {
                    // Moves on to the next root without searching this one.
                    continue outer;
                }
            }
            files.addAll(searchFiles(list.get(i)));
        }
        return files;
    }

    /**
     * Builds a filter of key=value pairs joined by && (search path, this cache's category,
     * recursion true) and passes it to the factory's search from that root.
     */
    private List<FsEntry> searchFiles(String searchPath) {
        FileObjectFactory factory = FileObjectFactory.getInstance();
        StringBuilder filter = new StringBuilder();
        filter.append("searchPath").append("=").append(searchPath);
        filter.append("&&").append("category").append("=").append(getCategory());
        filter.append("&&").append("recursion").append("=").append("true");
        return factory.search(searchPath, filter.toString());
    }

    public boolean isAccessible(String path) {
        return true;
    }

    public boolean isExcluded(String path) {
        return false;
    }

    public FsEntry getFile(String path) {
        return null;
    }

    public OutputStream openOutputStream(String path, boolean append) {
        return null;
    }

    public InputStream openInput(String path) {
        return null;
    }

    public OutputStream openOutput(String path, TypedMap params) {
        return null;
    }

    /**
     * With a cache file present and no refresh argument, serves the cached list. Otherwise it
     * collects synchronously and saves in the background. The whole choice runs under this
     * object's monitor, so concurrent loads wait for each other.
     */
    public List<FsEntry> loadFiles(FsEntry root, Filter filter, final TypedMap arguments) {
        List<FsEntry> cacheFiles;
        synchronized (this) {
            if (new File(getCachePath()).exists() && !arguments.getBoolean("refresh")) {
                cacheFiles = loadCachedFiles();
                // A null list means the current task stopped the read, so nothing is returned.
                if (cacheFiles == null) {
                    return null;
                }
                // The RefreshTask below is created on this thread, so a Looper is prepared here if
                // the thread lacks one.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // With notification on, the cached list is returned only if a current page exists
                // to receive the refresh, else null. With it off, the cached list is returned with
                // no background check.
                if (shouldNotify()) {
                    FileExplorerActivity ac = FileExplorerActivity.getInstance();
                    if (ac != null) {
                        BaseDevicePage curView = ac.getCurrentPage();
                        if (curView != null) {
                            new RefreshTask(curView, cacheFiles).execute(new String[0]);
                            setLoading(false);
                            return cacheFiles;
                        }
                    }
                    return null;
                }
            } else {
                cacheFiles = collectFiles();
                refreshCacheAsync(cacheFiles);
            }
        }
        return cacheFiles;
    }

    /**
     * Guards the cache file in writeLines and readCacheLines; it is a separate monitor from the
     * one loadFiles holds.
     */
    private Object lock = new Object();

    protected abstract String getCachePath();

    protected abstract String getCategory();

    protected abstract boolean shouldNotify();

    protected abstract void setLoading(boolean loading);

    public FileListCache() {
    }

    /**
     * Stores entries as their paths only; loadCachedFiles rebuilds them as local items.
     */
    protected void saveFileList(List<FsEntry> files) {
        List<String> lines = new ArrayList();
        int i = 0;
        while (i < files.size()) {
            lines.add(files.get(i).getPath());
            i++;
        }
        writeLines(lines);
    }

    /**
     * Saves on a plain new thread so loadFiles can return the freshly collected list without
     * waiting for disk.
     */
    protected void refreshCacheAsync(final List<FsEntry> files) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileListCache.this.saveFileList(files);
            }
        }).start();
    }

    /**
     * Keeps only paths that still exist, so deleted files drop out on load. Returns null if the
     * current task's resumeAfterDecision reports true during the loop.
     */
    protected List<FsEntry> loadCachedFiles() {
        Task task = Task.currentTask();
        List<String> lines = readCacheLines();
        List<FsEntry> files = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            if (task != null) {
                if (task.resumeAfterDecision()) {
                    return null;
                }
            }
            File f = new File(lines.get(i));
            if (f.exists()) {
                files.add(new LocalFileItem(f));
            }
        }
        return files;
    }

    /**
     * Creates missing parent directories first, then overwrites the file rather than appending. If
     * the file cannot be opened, only the stack trace is printed and the cache file stays as it
     * was.
     */
    protected void writeLines(List<String> lines) {
        synchronized (this.lock) {
            PrintWriter os = null;
            try {
                File f = new File(getCachePath());
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                os = new PrintWriter(new OutputStreamWriter(new FileOutputStream(getCachePath())));
                for (int i = 0; i < lines.size(); i++) {
                    os.println(lines.get(i));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        }
    }

    /**
     * Returns an empty list when the file cannot be read or the current task's resumeAfterDecision
     * returns true; blank lines are dropped.
     */
    protected List<String> readCacheLines() {
        Task task = Task.currentTask();
        synchronized (this.lock) {
            List<String> lines = new ArrayList();
            BufferedReader r = null;
            try {
                r = new BufferedReader(new InputStreamReader(new FileInputStream(getCachePath())));
                while (true) {
                    String line = r.readLine();
                    if (line == null) {
                        break;
                    }
                    if (task != null) {
                        if (task.resumeAfterDecision()) {
                            return new ArrayList<>();
                        }
                    }
                    if (line.length() > 0) {
                        lines.add(line);
                    }
                }
                return lines;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return new ArrayList();
    }
}
