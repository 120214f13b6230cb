package com.pelvorix.android.pop.app.analysis;

import android.os.Handler;
import android.os.Looper;

import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.view.AnalysisView;

import app.filetask.AnalysisRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The storage analysis: it opens the analysis page for a folder (or a category, which looks at the
 * default storage), walks the files there and finds, a step each, the pictures, videos, music,
 * documents, app packages and large files, with their count and size. The page shows the steps as
 * they finish and the records as result cards.
 */
public class AnalysisCtrl {
    static final String PAGE = "analysis://";
    static final int TYPE_IMAGE = 1;
    static final int TYPE_VIDEO = 2;
    static final int TYPE_MUSIC = 3;
    static final int TYPE_DOCUMENT = 4;
    static final int TYPE_APK = 5;
    static final int TYPE_LARGE = 6;
    // A file of at least this size is a large file.
    static final long LARGE_FILE_SIZE = 10L * 1024 * 1024;

    private static AnalysisCtrl instance;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final List<AnalysisEntry> steps = new ArrayList<AnalysisEntry>();
    private CopyOnWriteArrayList<AnalysisRecord> resultCards;
    private AnalysisView view;
    private String currentPath;
    private boolean analyzing;
    private boolean finished;
    private boolean paused;
    // Counts the analyses started, so that a stopped one reports nothing.
    private volatile int generation;

    public static synchronized AnalysisCtrl getInstance() {
        if (instance == null) {
            instance = new AnalysisCtrl();
        }
        return instance;
    }

    // An event of the analysis, reported at once or kept with the usage events.
    public void reportEvent(boolean immediate, String event) {
        if (immediate) {
            StatisticsManager.getInstance().reportAction("analysis", event);
        } else {
            StatisticsManager.getInstance().logEvent("analysis", event);
        }
    }

    // A page asks for the analysis of a path (and the app it is for): the main window opens the
    // analysis page on it.
    public void startAnalysis(String path, String appName) {
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        if (explorer != null) {
            TypedMap params = new TypedMap();
            params.put("path", path);
            params.put("appName", appName);
            explorer.openPath("analysis://", params);
        }
    }

    // Opens the analysis page of the path in the main window; the page starts the analysis.
    public void startAnalysis(String path, AnalysisScene scene, String openFrom) {
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        if (activity == null) {
            return;
        }
        TypedMap params = new TypedMap();
        params.put("path", path);
        params.put("scene", scene);
        params.put("openFrom", openFrom);
        activity.openPath(PAGE, params);
    }

    public void reanalyze(String path, AnalysisScene scene) {
        startAnalysis(path, scene, "analysis_list");
    }

    public void startAnalysis(String path, String appName, String packageName, AnalysisScene scene) {
        stopScan();
        this.currentPath = path;
        this.finished = false;
        this.paused = false;
        this.analyzing = true;
        this.resultCards = null;
        this.steps.clear();
        final List<AnalysisRecord> records = new ArrayList<AnalysisRecord>();
        int[] types = {TYPE_IMAGE, TYPE_VIDEO, TYPE_MUSIC, TYPE_DOCUMENT, TYPE_APK, TYPE_LARGE};
        int[] titles = {R.string.analysis_category_image, R.string.analysis_category_video, R.string.analysis_category_music,
                R.string.analysis_category_document, R.string.analysis_category_app, R.string.analysis_step_large};
        for (int i = 0; i < types.length; i++) {
            String title = FexApplication.getInstance().getString(titles[i]);
            this.steps.add(new AnalysisEntry(types[i], title));
            records.add(new AnalysisRecord(types[i], title));
        }
        if (this.view != null) {
            this.view.showLoading();
        }
        final String root = FileUtils.isLocalPath(path) ? path : StorageConfig.getDefaultStoragePath();
        final int current = this.generation;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                scan(new File(root), records);
                for (final AnalysisRecord record : records) {
                    waitWhilePaused(current);
                    post(current, new Runnable() {
                        @Override
                        public void run() {
                            if (AnalysisCtrl.this.view != null) {
                                AnalysisCtrl.this.view.onStepFinished(record.type, record);
                            }
                        }
                    });
                }
                post(current, new Runnable() {
                    @Override
                    public void run() {
                        AnalysisCtrl.this.analyzing = false;
                        AnalysisCtrl.this.finished = true;
                        AnalysisCtrl.this.resultCards = new CopyOnWriteArrayList<AnalysisRecord>(records);
                        if (AnalysisCtrl.this.view != null) {
                            AnalysisCtrl.this.view.showResult(true);
                        }
                    }
                });
            }
        });
    }

    // Adds each file under the folder to the records of its kinds.
    static void scan(File folder, List<AnalysisRecord> records) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, records);
                continue;
            }
            String path = file.getPath();
            int type = FileTypeUtils.isImage(path) ? TYPE_IMAGE : FileTypeUtils.isVideo(path) ? TYPE_VIDEO
                    : FileTypeUtils.isAudio(path) ? TYPE_MUSIC : FileTypeUtils.isDocument(FileTypeUtils.getFileType(path)) ? TYPE_DOCUMENT
                    : FileTypeUtils.isApkFile(path) ? TYPE_APK : 0;
            for (AnalysisRecord record : records) {
                if (record.type == type || (record.type == TYPE_LARGE && file.length() >= LARGE_FILE_SIZE)) {
                    record.count++;
                    record.size += file.length();
                }
            }
        }
    }

    private synchronized void waitWhilePaused(int current) {
        while (this.paused && current == this.generation) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void post(final int current, final Runnable runnable) {
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (current == AnalysisCtrl.this.generation) {
                    runnable.run();
                }
            }
        });
    }

    public void setView(AnalysisView view) {
        this.view = view;
    }

    public List<AnalysisEntry> getSteps() {
        return this.steps;
    }

    public String getCurrentPath() {
        return this.currentPath;
    }

    public boolean isAnalyzing() {
        return this.analyzing;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public CopyOnWriteArrayList<AnalysisRecord> getResultCards() {
        return this.resultCards;
    }

    public synchronized void pause() {
        this.paused = true;
    }

    // Back in the main window: a paused analysis goes on while its page is the one shown.
    public synchronized void onResume() {
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        if (this.paused && activity != null && activity.getCurrentPage() == this.view) {
            this.paused = false;
            notifyAll();
        }
    }

    // A running analysis stops; what it found is dropped.
    public synchronized void stopScan() {
        this.generation++;
        this.paused = false;
        this.analyzing = false;
        notifyAll();
    }

    public void reset() {
        stopScan();
        this.currentPath = null;
        this.finished = false;
        this.resultCards = null;
        this.steps.clear();
    }
}
