/*
 * Shows one floating window that announces newly found files, through a process-wide singleton.
 * addFile is the entry point. When no window is on screen, it shows the file at once and starts
 * two main-thread timers. While a window is attached, it shows the new file right away or queues
 * it until the five-minute flush timer fires. Display runs through showIcon or showCenterImage,
 * then showFloatView and runAction, which picks the animation; pendingCount, pendingFiles,
 * lastShowTime and firstShow are the state these paths share, and reset clears the timing state
 * and timers.
 */
package com.pelvorix.android.ui.floatingwindows;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvorix.android.biz.cards.cardfactory.CardFactory;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.pop.R;

import app.filetask.EventTracker;
import app.filetask.IndexedFile;
import app.filetask.ImageLoadCallback;
import app.filetask.FileThumbnailLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatWindowManager {
    private Handler refreshHandler;
    private Runnable refreshTask;
    private Handler closeHandler;
    private Runnable closeTask;
    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * built object.
     */
    private static volatile FloatWindowManager instance;
    private Runnable hideTask;
    private FloatViewLayout floatView;
    /**
     * 300000 ms is 5 minutes: the quiet period after a show during which new files are queued
     * instead of shown, and also the delay of the pending flush.
     */
    private final long repeatWindowMillis = 300000;
    /**
     * 1800000 ms is 30 minutes, the delay before the window is hidden automatically.
     */
    private final long autoCloseMillis = 1800000;
    /**
     * Counts files added since the last show. It is written into the window text and then zeroed.
     */
    private int pendingCount = 0;
    /**
     * Zero means the style is not resolved yet; loadStyle reads the stored setting only while it
     * stays zero.
     */
    private int style = FLOAT_STYLE_DEFAULT01;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }

        return instance;
    }

    private long lastShowTime = 0;
    /**
     * The first showFileFloat after construction or reset uses actionEnter, and later ones use
     * actionExit.
     */
    private boolean firstShow = true;

    private IndexedFile lastFile;
    /**
     * Created lazily by addPending. On a flush only the last entry is displayed, and the earlier
     * ones survive only in pendingCount.
     */
    private List<IndexedFile> pendingFiles;

    /**
     * The pendingCount parameter is not read; the field is used instead. Example: the first file
     * with no window shows "1" and zeroes the count. Two more files within 5 minutes raise the
     * count to 2 and are queued. The flush then shows the last of them with "2".
     */
    public void addFile(IndexedFile file, int pendingCount, boolean doAnimate) {
        lastFile = file;
        Context context = FexApplication.getInstance().getApplicationContext();
        AppLog.e("text", "add new Files 1" + context);
        loadStyle();
        this.pendingCount++;

        if (floatView != null && floatView.isAttached()) {
            long now = System.currentTimeMillis();
            // doAnimate forces an immediate show. Otherwise a file that arrives 3 minutes after
            // the last show is queued, and one that arrives after 6 minutes is shown.
            if (doAnimate || now - lastShowTime > repeatWindowMillis) {
                showFileFloat(context, file);
            } else {
                addPending(file);
            }
        } else {
            // Both timers start only on this branch, when no window is attached.
            schedulePendingFlush();
            scheduleAutoClose();
            lastShowTime = System.currentTimeMillis();
            // type 1 is an image, shown by its thumbnail
            if (file.getCategory() == 1) {
                // The current count is passed by value, so the asynchronous thumbnail callback
                // still shows it after the field is zeroed below.
                showCenterImage(context, file.getPath(), this.pendingCount, actionSet);
            } else {
                int resId;
                switch (style) {
                    case FLOAT_STYLE_01:
                        resId = getIconRes(file);
                        break;
                    case FLOAT_STYLE_02:
                        resId = getIconResStyle2(file);
                        break;
                    default:
                        resId = getIconRes(file);
                        break;
                }

                showIcon(context, resId, this.pendingCount, actionSet);
            }
            this.pendingCount = 0;
        }
    }

    private void showFileFloat(Context context, IndexedFile file) {
        if (firstShow) {
            firstShow = false;
            if (file.getCategory() == 1) {
                showCenterImage(context, file.getPath(), pendingCount, actionEnter);
            } else {
                int resId;
                switch (style) {
                    case FLOAT_STYLE_01:
                        resId = getIconRes(file);
                        break;
                    case FLOAT_STYLE_02:
                        resId = getIconResStyle2(file);
                        break;
                    default:
                        resId = getIconRes(file);
                        break;
                }
                showIcon(context, resId, pendingCount, actionEnter);
            }
        } else {
            if (file.getCategory() == 1) {
                showCenterImage(context, file.getPath(), pendingCount, actionExit);
            } else {
                int resId;
                switch (style) {
                    case FLOAT_STYLE_01:
                        resId = getIconRes(file);
                        break;
                    case FLOAT_STYLE_02:
                        resId = getIconResStyle2(file);
                        break;
                    default:
                        resId = getIconRes(file);
                        break;
                }
                showIcon(context, resId, pendingCount, actionExit);
            }
        }
        // Stamping the time and re-arming the flush makes files over the next 5 minutes queue
        // again.
        lastShowTime = System.currentTimeMillis();
        this.pendingCount = 0;
        schedulePendingFlush();
    }

    private void addPending(IndexedFile file) {
        if (null == pendingFiles) {
            pendingFiles = new ArrayList<>();
        }
        pendingFiles.add(file);
    }

    /**
     * Categories not listed, including 1, give -1.
     */
    private int getIconRes(IndexedFile file) {
        int resId = -1;
        switch (file.getCategory()) {
            case 5:
            case 100:
                resId = R.drawable.float_icon_other;
                break;
            case 2:
                resId = R.drawable.float_icon_music;
                break;
            case 3:
                resId = R.drawable.float_icon_video;
                break;
            case 4:
                resId = R.drawable.float_icon_doc;
                break;
            case 6:
                resId = R.drawable.float_icon_apk;
                break;
        }
        return resId;
    }

    /**
     * Categories not listed, including 5 and 100, keep the style-2 fallback icon.
     */
    private int getIconResStyle2(IndexedFile file) {
        int resId = R.drawable.float_icon_other2;
        switch (file.getCategory()) {
            case 2:
                resId = R.drawable.float_icon_music2;
                break;
            case 3:
                resId = R.drawable.float_icon_video2;
                break;
            case 4:
                resId = R.drawable.float_icon_doc2;
                break;
            case 6:
                resId = R.drawable.float_icon_apk2;
                break;
        }
        return resId;
    }

    /**
     * The view is built on first use, and the style is reapplied on every show.
     */
    private void showIcon(Context context, int iconId, final int pendingCount, final int action) {
        if (null == floatView) {
            createView(context);
        }
        applyStyle();
        floatView.setCenterImage(iconId);
        floatView.setCenterText(pendingCount + "");
        showFloatView(action);
    }

    private void applyStyle() {
        if (floatView != null) {
            floatView.setFloatViewStyle(style);
            floatView.setFloatViewBackgroundStyle(style);
        }
    }

    /**
     * Categories 4, 100 and any not listed map to "d".
     */
    private String getFileTypeCode(IndexedFile file) {
        String type = "d";
        switch (file.getCategory()) {
            case 1:
                type = "i";
                break;
            case 6:
                type = "a";
                break;
            case 5:
                type = "c";
                break;
            case 3:
                type = "v";
                break;
            case 2:
                type = "m";
                break;
        }

        return type;
    }

    /**
     * The interval is truncated to whole seconds, so 2999 ms reports 2. The unresolved style 0 is
     * reported as "01". A JSONException skips the rest of the block, but the visit below is still
     * tracked.
     */
    private void reportClick() {
        try {
            long showTime = floatView.getFloatViewSHowTime();
            long timeDifferent = Calendar.getInstance().getTimeInMillis() - showTime;
            long secondTimeDifference = timeDifferent / 1000;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventValue", "button_click");
            jsonObject.put("clickIntervalTime", secondTimeDifference);

            switch (style) {
                case FLOAT_STYLE_01:
                    jsonObject.put("style", "01");
                    StatisticsManager.getInstance().trackEvent("newfile_float_click_style1", "click");
                    break;
                case FLOAT_STYLE_02:
                    jsonObject.put("style", "02");
                    StatisticsManager.getInstance().trackEvent("newfile_float_click_style2", "click");
                    break;
                default:
                    jsonObject.put("style", "01");
                    StatisticsManager.getInstance().trackEvent("newfile_float_click_style1", "click");
                    break;
            }

            StatisticsManager.getInstance().trackEvent("newfile_float_button_click", jsonObject);

            // reset does not clear lastFile, so the file is still reported when the click handler
            // calls reset first.
            if (lastFile != null) {
                EventTracker.getInstance().logEvent(
                        "newfile_float_click",
                        getFileTypeCode(lastFile) + "/" + lastFile.getPath(),
                        true);
            }
        } catch (JSONException e) {
            AppLog.d(e.toString());
        }

        StatisticsManager.getInstance().trackVisit("act2");
    }

    /**
     * Nothing appears if the permission check fails, and otherwise only once the thumbnail
     * callback fires.
     */
    private void showCenterImage(Context context, String path, final int pendingCount, final int action) {
        if (null == floatView) {
            createView(context);
        }
        applyStyle();
        if (floatView.checkPermission()) {
            FileThumbnailLoader.loadThumbnail(path, floatView.getCenterImageView(), new ImageLoadCallback() {
                @Override
                public void onImageLoaded(String imageUri, View view, Bitmap loadedImage) {
                    floatView.showCenterImage();
                    floatView.setCenterText(pendingCount + "");
                    showFloatView(action);
                }
            });
        }
    }

    /**
     * The card load runs whenever permission is granted. A window that is not attached is shown
     * after 4 seconds through scheduleHide.
     */
    private void showFloatView(final int action) {
        if (floatView.checkPermission()) {
            CardFactory.getInstance().loadCards("lib_log");
            if (floatView.isAttached()) {
                floatView.show();
                runAction(action);
            } else {
                scheduleHide(action);
            }
        }
    }

    /**
     * These action codes select the animation in runAction.
     */
    private final int actionSet = 100;
    private final int actionEnter = 101;
    private final int actionExit = 102;

    /**
     * actionEnter chains the show animation, then two flips (animateOut, then hideFloatView), then
     * a scale-down. Any other code plays nothing.
     */
    private void runAction(final int action) {
        if (action == actionSet) {
            floatView.playScaleDownAnimation(null);
        } else if (action == actionEnter) {
            floatView.playShowAnimation(new FloatViewLayout.DismissCallback() {
                @Override
                public void onFinished() {
                    animateOut();
                }
            });
        } else if (action == actionExit) {
            floatView.playDimAnimation(new FloatViewLayout.DismissCallback() {
                @Override
                public void onFinished() {
                    floatView.fadeOutAndDismiss(null);
                }
            });
        }

    }

    private void scheduleHide(final int action) {
        // The earlier task is removed first, so only one delayed show waits at a time.
        cancelHide();
        Handler handler = StringUtils.getMainHandler();
        hideTask = new Runnable() {
            @Override
            public void run() {
                if (null != floatView) {
                    floatView.show();
                    runAction(action);
                }
            }
        };
        // The view is checked again when the task runs 4000 ms later.
        handler.postDelayed(hideTask, 4000);
    }

    /**
     * The click runs reset first, which hides the window and stops the timers. It then opens the
     * file log, and reportClick runs last; this order works because floatView and lastFile stay
     * set after reset.
     */
    private void createView(Context applicationContext) {
        LayoutInflater inflater = InflaterProvider.from(applicationContext);
        floatView = (FloatViewLayout) inflater.inflate(R.layout.float_view_layout, null);
        floatView.initWindow(applicationContext);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                Context context = FexApplication.getInstance();
                context.startActivity(createFileLogIntent(context, floatViewInput));
                reportClick();
            }
        });
    }

    public static String floatViewInput = "floatview";

    public Intent createFileLogIntent(Context context, String input) {
        Intent intent = new Intent(context, FileExplorerActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("action", "show_file_log");
        intent.putExtra("showAd", true);
        intent.putExtra("showSetting", true);
        intent.putExtra("input", input);
        return intent;
    }

    private void animateOut() {
        floatView.flipAndRun(new FloatViewLayout.DismissCallback() {

            @Override
            public void onFinished() {
                hideFloatView();
            }
        });
    }

    private void hideFloatView() {
        floatView.flipAndRun(new FloatViewLayout.DismissCallback() {

            @Override
            public void onFinished() {
                floatView.playScaleDownAnimation(null);
            }
        });
    }

    private void cancelHide() {
        Handler handler = StringUtils.getMainHandler();
        if (null != hideTask) {
            handler.removeCallbacks(hideTask);
        }
    }

    /**
     * The handlers and tasks are kept, so later scheduling reuses them.
     */
    private void cancelTimers() {
        if (closeHandler != null && closeTask != null) {
            closeHandler.removeCallbacks(closeTask);
        }
        if (refreshHandler != null && refreshTask != null) {
            refreshHandler.removeCallbacks(refreshTask);
        }
    }

    private static final int FLOAT_STYLE_DEFAULT01 = 0;
    private static final int FLOAT_STYLE_01 = 1;
    private static final int FLOAT_STYLE_02 = 2;

    /**
     * A missing or empty setting resolves to style 1. An unknown string leaves the style at 0, so
     * the lookup repeats on the next addFile and the style-1 icons are used meanwhile.
     */
    private void loadStyle() {
        if (style == FLOAT_STYLE_DEFAULT01) {
            String styleString = AppState.getInstance().getString("float_view_style", null);

            if (null != styleString && !TextUtils.isEmpty(styleString)) {
                switch (styleString) {
                    case "01":
                        style = FLOAT_STYLE_01;
                        break;
                    case "02":
                        style = FLOAT_STYLE_02;
                        break;
                    default:
                        break;
                }
            } else {
                style = FLOAT_STYLE_01;
            }
        }
    }

    /**
     * Unknown strings are ignored, and a null argument throws, because a switch on a null String
     * throws NullPointerException. Once the style is non-zero, loadStyle no longer overrides it.
     */
    public void setStyle(String styleString) {
        switch (styleString) {
            case "01":
                style = FLOAT_STYLE_01;
                break;
            case "02":
                style = FLOAT_STYLE_02;
                break;
            default:
                break;
        }
    }


    /**
     * The first call builds the task. Later calls remove the queued copy and post it again.
     */
    private void schedulePendingFlush() {
        if (refreshHandler != null && refreshTask != null) {
            refreshHandler.removeCallbacks(refreshTask);
            refreshHandler.postDelayed(refreshTask, repeatWindowMillis);
        } else {
            refreshHandler = StringUtils.getMainHandler();
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // Removing any other queued copy first means only one flush happens per wait,
                    // even if the task was posted twice.
                    refreshHandler.removeCallbacks(this);
                    if (pendingFiles == null || pendingFiles.size() == 0) {
                        return;
                    }
                    IndexedFile file = pendingFiles.get(pendingFiles.size() - 1);
                    Context context = FexApplication.getInstance();
                    // showFileFloat re-arms this timer. The queue is cleared afterwards, so an
                    // empty queue on the next run ends the cycle.
                    showFileFloat(context, file);
                    pendingFiles.clear();
                }
            };
        }
        refreshHandler.postDelayed(refreshTask, repeatWindowMillis);
    }

    /**
     * Each call restarts the 30-minute countdown from now.
     */
    private void scheduleAutoClose() {
        if (closeHandler != null && closeTask != null) {
            closeHandler.removeCallbacks(closeTask);
        } else {
            closeHandler = StringUtils.getMainHandler();
            closeTask = new Runnable() {
                @Override
                public void run() {
                    closeHandler.removeCallbacks(this);
                    if (floatView != null) {
                        floatView.hide();
                        cancelHide();
                    }
                    StatisticsManager.getInstance().trackEvent("newfile_float_button_auto_close", "autoClose");
                }
            };
        }
        closeHandler.postDelayed(closeTask, autoCloseMillis);
    }

    /**
     * The queue is emptied before addFile, so a file sent back to the queue starts a fresh list.
     * Because doAnimate is false, an attached window shown less than 5 minutes ago queues the file
     * again.
     */
    public void flushPending() {
        if (pendingFiles == null || pendingFiles.size() == 0) {
            return;
        }
        schedulePendingFlush();
        scheduleAutoClose();
        IndexedFile file = pendingFiles.get(pendingFiles.size() - 1);
        pendingFiles.clear();
        addFile(file, 1, false);
    }

    /**
     * pendingFiles, pendingCount and lastFile are kept. Zeroing lastShowTime makes the next
     * addFile on an attached window show at once, because now - 0 exceeds 5 minutes.
     */
    public void reset() {
        if (floatView != null) {
            floatView.hide();
            cancelHide();
        }
        lastShowTime = 0;
        firstShow = true;
        cancelTimers();
    }

}
