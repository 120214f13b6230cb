package com.pelvorix.android.pop.app.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.pelvorix.android.biz.cards.cardfactory.CmsCardAdapter;
import com.pelvorix.android.biz.cards.cardfactory.CmsCardChangeListener;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.FsEntry;

import app.filetask.FileIndexer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The list of the new-file log page: the new files the index found (newest first) that are still
 * there, since the log was last cleared, of the file types (filter mode 1) or of the apps (mode 2, a file being an app's
 * when it lies in a folder named after the app's package; no apps means all) chosen. Loads read
 * the files off the main thread; the log's changes load it again.
 */
public class LogController {

    public interface ListCallback {
        // result: the number of files listed; newItemsCount: those a reload added.
        void onLoadFinished(int result, int newItemsCount);

        void onLoadStart(boolean hasItems);
    }

    private final Context context;
    private final RecyclerView recyclerView;
    private final CmsCardAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ListCallback listCallback;
    private CmsCardChangeListener cardChangeListener;
    private ArrayList<String> packageFilter;
    private HashMap<Integer, Integer> fileTypeFilter = new HashMap<Integer, Integer>();
    private int filterMode;
    private boolean reload;
    private boolean loadEnabled = true;
    private boolean released;
    private List<FsEntry> files = new ArrayList<FsEntry>();
    private final LogManager.Listener logListener = new LogManager.Listener() {
        @Override
        public void onChanged() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadEnabled) {
                        load(true);
                    }
                }
            });
        }
    };

    public LogController(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = new CmsCardAdapter(context);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        LogManager.addListener(logListener);
    }

    public void setListCallback(ListCallback callback) {
        this.listCallback = callback;
    }

    public void setCardChangeListener(CmsCardChangeListener listener) {
        this.cardChangeListener = listener;
    }

    // The log list shows no ads of its own: no config slot serves them.
    public void initAd(String slot, boolean showAd) {
    }

    public void setPackageFilter(ArrayList<String> packages) {
        this.packageFilter = packages;
    }

    public void setFileTypeFilter(HashMap<Integer, Integer> types) {
        this.fileTypeFilter = types;
    }

    public void setFilterMode(int mode) {
        this.filterMode = mode;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }

    // Back to the top of the list.
    public void resetPage() {
        recyclerView.scrollToPosition(0);
    }

    public void onShow() {
        if (loadEnabled) {
            load(true);
        }
    }

    /**
     * Reads the list again; false stops the loading (until a load with true).
     */
    public void load(boolean enabled) {
        loadEnabled = enabled;
        if (!enabled || released) {
            return;
        }
        if (listCallback != null) {
            listCallback.onLoadStart(!files.isEmpty());
        }
        final boolean counted = reload;
        reload = false;
        final int mode = filterMode;
        final HashMap<Integer, Integer> types = fileTypeFilter;
        final ArrayList<String> packages = packageFilter;
        final long cleared = AppSettings.getInstance().getLong("log_cleared_time", 0L);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<FsEntry> found = new ArrayList<FsEntry>();
                for (String path : FileIndexer.getInstance().getNewFiles()) {
                    if (new File(path).exists() && new File(path).lastModified() >= cleared && accept(path, mode, types, packages)) {
                        found.add(new LogFile(path));
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(found, counted);
                    }
                });
            }
        });
    }

    public static boolean accept(String path, int mode, HashMap<Integer, Integer> types, List<String> packages) {
        if (mode == 1) {
            // a kind takes what FileTypeUtils counts as that kind: Archives .zip and .jar, Documents text
            int type = FileTypeUtils.getFileType(path);
            return types.containsKey(type) || FileTypeUtils.isArchive(type) && types.containsKey(FileTypeUtils.ARCHIVE)
                    || FileTypeUtils.isDocument(type) && types.containsKey(FileTypeUtils.DOCUMENT);
        }
        if (mode == 2 && packages != null && !packages.isEmpty()) {
            for (String pkg : packages) {
                if (path.contains("/" + pkg + "/")) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private void onLoaded(List<FsEntry> found, boolean counted) {
        if (released) {
            return;
        }
        int added = 0;
        if (counted) {
            List<String> old = new ArrayList<String>();
            for (FsEntry file : files) {
                old.add(file.getPath());
            }
            for (FsEntry file : found) {
                added += old.contains(file.getPath()) ? 0 : 1;
            }
        }
        files = found;
        adapter.setFiles(files);
        if (listCallback != null) {
            listCallback.onLoadFinished(files.size(), added);
        }
    }

    public List<FsEntry> getFiles() {
        return files;
    }

    public List<FsEntry> getCurrentFiles() {
        return files;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void release() {
        released = true;
        LogManager.removeListener(logListener);
    }
}
