/*
 * Keeps an ongoing, high-priority storage notification whose status bar icon shows how full the
 * primary storage is. refresh hands the work to TaskExecutor. There, buildItems measures the
 * primary storage and at most one other non-USB storage, and an analytics query gives the badge
 * count. The result is posted back through StringUtils.post, where StorageNotificationBuilder
 * fills the RemoteViews and showNotification posts them. One lock on this object guards updating,
 * generation and the last-shown values. The public hooks call refresh or reset and log statistics
 * events.
 */
package app.filetask;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.notification.NotificationBuilder;
import com.pelvorix.android.ui.topclassify.ClassifyStatsLoader;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.impl.usb.UsbStorageStats;
import com.pelvorix.fs.util.SizeFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdNotificationManager
{
    public static String analysisAction = "com.pelvorix.sdcard.notification.analysis";
    public static String mainAction = "com.pelvorix.sdcard.notification.main";
    private static volatile SdNotificationManager instance = null;
    /**
     * Also serves as the notification id: showNotification posts under this same resource id, and
     * cancelNotification cancels it.
     */
    private final int layoutId = R.layout.notification_smart_sidebar;
    /**
     * A used percentage above zero but at or below this value is shown as this value instead of
     * being rounded down to 0.
     */
    private final float threshold = 0.01F;
    // status bar icons, indexed by the used percentage 0..100
    private final int[] iconIds =
            new int[] {
                    R.drawable.sdc_status_0, R.drawable.sdc_status_1, R.drawable.sdc_status_2,
                    R.drawable.sdc_status_3, R.drawable.sdc_status_4, R.drawable.sdc_status_5,
                    R.drawable.sdc_status_6, R.drawable.sdc_status_7, R.drawable.sdc_status_8,
                    R.drawable.sdc_status_9, R.drawable.sdc_status_10, R.drawable.sdc_status_11,
                    R.drawable.sdc_status_12, R.drawable.sdc_status_13, R.drawable.sdc_status_14,
                    R.drawable.sdc_status_15, R.drawable.sdc_status_16, R.drawable.sdc_status_17,
                    R.drawable.sdc_status_18, R.drawable.sdc_status_19, R.drawable.sdc_status_20,
                    R.drawable.sdc_status_21, R.drawable.sdc_status_22, R.drawable.sdc_status_23,
                    R.drawable.sdc_status_24, R.drawable.sdc_status_25, R.drawable.sdc_status_26,
                    R.drawable.sdc_status_27, R.drawable.sdc_status_28, R.drawable.sdc_status_29,
                    R.drawable.sdc_status_30, R.drawable.sdc_status_31, R.drawable.sdc_status_32,
                    R.drawable.sdc_status_33, R.drawable.sdc_status_34, R.drawable.sdc_status_35,
                    R.drawable.sdc_status_36, R.drawable.sdc_status_37, R.drawable.sdc_status_38,
                    R.drawable.sdc_status_39, R.drawable.sdc_status_40, R.drawable.sdc_status_41,
                    R.drawable.sdc_status_42, R.drawable.sdc_status_43, R.drawable.sdc_status_44,
                    R.drawable.sdc_status_45, R.drawable.sdc_status_46, R.drawable.sdc_status_47,
                    R.drawable.sdc_status_48, R.drawable.sdc_status_49, R.drawable.sdc_status_50,
                    R.drawable.sdc_status_51, R.drawable.sdc_status_52, R.drawable.sdc_status_53,
                    R.drawable.sdc_status_54, R.drawable.sdc_status_55, R.drawable.sdc_status_56,
                    R.drawable.sdc_status_57, R.drawable.sdc_status_58, R.drawable.sdc_status_59,
                    R.drawable.sdc_status_60, R.drawable.sdc_status_61, R.drawable.sdc_status_62,
                    R.drawable.sdc_status_63, R.drawable.sdc_status_64, R.drawable.sdc_status_65,
                    R.drawable.sdc_status_66, R.drawable.sdc_status_67, R.drawable.sdc_status_68,
                    R.drawable.sdc_status_69, R.drawable.sdc_status_70, R.drawable.sdc_status_71,
                    R.drawable.sdc_status_72, R.drawable.sdc_status_73, R.drawable.sdc_status_74,
                    R.drawable.sdc_status_75, R.drawable.sdc_status_76, R.drawable.sdc_status_77,
                    R.drawable.sdc_status_78, R.drawable.sdc_status_79, R.drawable.sdc_status_80,
                    R.drawable.sdc_status_81, R.drawable.sdc_status_82, R.drawable.sdc_status_83,
                    R.drawable.sdc_status_84, R.drawable.sdc_status_85, R.drawable.sdc_status_86,
                    R.drawable.sdc_status_87, R.drawable.sdc_status_88, R.drawable.sdc_status_89,
                    R.drawable.sdc_status_90, R.drawable.sdc_status_91, R.drawable.sdc_status_92,
                    R.drawable.sdc_status_93, R.drawable.sdc_status_94, R.drawable.sdc_status_95,
                    R.drawable.sdc_status_96, R.drawable.sdc_status_97, R.drawable.sdc_status_98,
                    R.drawable.sdc_status_99, R.drawable.sdc_status_100
            };
    private Context context;
    private NotificationBuilder builder;
    private NotificationManagerCompat notificationManager;
    /**
     * Set under the lock and cleared on the skip path, after the posted display runs, or by reset.
     * A refresh that arrives while one is in flight is dropped, not queued.
     */
    private boolean updating = false;
    // Guarded by this; advanced by reset so a refresh started earlier neither stores nor shows.
    private int generation = 0;
    /**
     * Primary used percent stored by the last refresh. 0 means nothing is stored yet, and the skip
     * check in refreshAsync applies only when this is non-zero.
     */
    private int lastPercent = 0;
    /**
     * Item count of the last refresh that went on to display; 0 means none since start or since
     * reset.
     */
    private int lastCount = 0;
    private int badgeCount = 0;

    private SdNotificationManager()
    {
        initialize(FexApplication.getInstance());
    }

    /**
     * Double-checked locking; the field is volatile, so another thread never sees a partly built
     * instance.
     */
    public static SdNotificationManager getInstance()
    {
        if (instance == null)
        {
            synchronized (SdNotificationManager.class)
            {
                if (instance == null)
                {
                    instance = new SdNotificationManager();
                }
            }
        }
        return instance;
    }

    private void showNotification(int statusBarIconId, RemoteViews remoteViews)
    {
        // The builder is created once with these fixed settings and then reused; reset drops it,
        // so the next display builds a new one.
        if (this.builder == null)
        {
            builder = new NotificationBuilder(context, false,
                    true);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setOngoing(true);
            builder.setAutoCancel(false);

            builder.setSmallIcon(R.drawable.sdc_status_dummy);
        }

        builder.setSmallIcon(statusBarIconId);
        builder.setContent(remoteViews);
        Notification notification = builder.build();
        // Nothing is posted or logged when initialize had no context to create the manager from.
        if (notificationManager != null)
        {
            notificationManager.notify(R.layout.notification_smart_sidebar, notification);
            StatisticsManager.getInstance().logEvent("sdnoti_show", "show");
        }
    }


    private void initialize(Context context)
    {
        this.context = context;

        // The manager is created at most once; later calls only replace the context.
        if (context != null & notificationManager == null)
        {
            notificationManager = NotificationManagerCompat.from(this.context);
        }
    }

    /**
     * Static hook for the activity opened by the notification's settings button. It logs a click
     * only when category_from is sd_notification, as set by getSettingsIntent; a null intent or an
     * empty extra is ignored.
     */
    public static void handleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        String from = intent.getStringExtra("category_from");
        if (TextUtils.isEmpty(from))
        {
            return;
        }

        if (from.equals("sd_notification"))
        {
            StatisticsManager.getInstance().logEvent("sdnoti_set_click", "click");
        }
    }

    private void showBadgeNotification(List<StorageUsage> value, int lastPercent)
    {
        if (value == null || value.isEmpty())
        {
            return;
        }

        initialize(FexApplication.getInstance());
        // A new builder fills its RemoteViews in its constructor from value; only the badge is set
        // afterwards, from the count stored by the last refresh.
        StorageNotificationBuilder builder = new StorageNotificationBuilder(context, value);
        builder.setBadgeCount(badgeCount);
        // Clamping to 0..100 keeps the value a valid index into the 101 entries of iconIds; for
        // example, 105 picks sdc_status_100.
        int percent;
        if (lastPercent < 0)
        {
            percent = 0;
        }
        else if (lastPercent > 100)
        {
            percent = 100;
        }
        else
        {
            percent = lastPercent;
        }
        showNotification(iconIds[percent], builder.remoteViews);
    }

    private void addItem(List<StorageUsage> result,String volumn,boolean add)
    {
        StorageUsage item = new StorageUsage();
        item.isPrimary = add;
        item.path = volumn;
        String tag = AppConfig.getStorageName(volumn);
        // The configured storage name comes first. The USB device label is used only when that
        // name is empty and the path is a USB path with a known device.
        if(TextUtils.isEmpty(tag) && FileUtils.isUsbPath(volumn))
        {
            if (UsbStorageStats.getDevice(volumn) != null)
            {
                tag = UsbStorageStats.getDevice(volumn).getLabel();
            }
        }
        item.label = tag;

        long[] arryNum = SizeFormatter.getBlockInfo(volumn);
        long total = arryNum[0];
        long free = arryNum[1];
        long blockSize = arryNum[2];

        // Byte sizes are block counts times the block size, where used means all blocks minus free
        // ones. For example, 1000 blocks with 250 free at 4096 bytes each give 3,072,000 used and
        // 4,096,000 total.
        long usedsize = (total - free) * blockSize;
        long totalsize = total * blockSize;
        item.usedSize = usedsize;
        item.totalSize = totalsize;
        item.usedSizeText = SizeFormatter.formatSize(usedsize);
        item.totalSizeText = SizeFormatter.formatSize(totalsize);
        int usedBase = 0;
        int totalBase = 0;
        // Progress values are in units of 1024 bytes so they fit the int a progress bar takes: 64
        // GiB overflows int as bytes but is 67,108,864 in these units. The example above gives
        // progress 3000 of 4000.
        if (totalsize >= 0)
        {
            usedBase = (int) (usedsize / 1024);
            totalBase = (int) (totalsize / 1024);
        }
        else
        {
            usedBase = (int) usedsize;
            totalBase = (int) totalsize;
        }
        item.progress = usedBase;
        item.maxProgress = totalBase;

        // Nothing used gives 0; otherwise the value is the used share of the maximum, clamped to
        // 0..100. The example above gives 75.0, so percent is 75.
        float usedPercent = item.progress <= 0 ?
                0.0F :
                1.0F * item.progress / item.maxProgress * 100;
        if (usedPercent < 0.0F)
        {
            usedPercent = 0.0F;
        }
        else if (usedPercent > 100.0F)
        {
            usedPercent = 100.0F;
        }
        item.percent = Math.round(usedPercent);
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        StringBuffer buffer = new StringBuffer();
        // Values above 10 are rounded to a whole number, so 42.6 becomes "43". Values up to 10 go
        // through the "#.##" pattern.
        if (usedPercent > 0 && usedPercent <= threshold)
        {
            // A tiny non-zero usage such as 0.004 therefore appears as "0.01" instead of "0".
            buffer.append(threshold);
        }
        else
        {
            buffer.append(usedPercent > 10 ? Math.round(usedPercent) :
                    decimalFormat.format(usedPercent));
        }
        item.percentText = buffer.toString();

        result.add(item);
    }

    private void cancelNotification()
    {
        if(notificationManager != null){
            notificationManager.cancel(layoutId);
        }
    }


    /**
     * Returns the primary storage first. At most one more path follows, and only if it passes
     * isStoragePath, is not a USB storage path and was not already added. The list therefore
     * always holds one or two items, with the primary at index 0.
     */
    private List<StorageUsage> buildItems()
    {
        List<StorageUsage> list = new ArrayList<>();
        List<String> hasAdd = new ArrayList<>();
        String myPath = StorageConfig.getPrimaryStoragePath();

        hasAdd.add(myPath);
        addItem(list, myPath, true);

        Collection<String> externalStorage = FileUtils.getStoragePaths();
        for (String tempPath : externalStorage)
        {
            if (hasAdd.size() < 2 && FileUtils.isStoragePath(tempPath) && !hasAdd.contains(tempPath))
            {
                if(!FileUtils.isUsbStoragePath(tempPath)){
                    hasAdd.add(tempPath);
                    addItem(list, tempPath, false);
                }
            }
        }
        return list;
    }

    /**
     * A call made while another refresh is in flight returns at once. The captured generation lets
     * each later step tell whether reset ran in the meantime.
     */
    private void refreshAsync()
    {
        synchronized (this)
        {
            if (updating)
            {
                return;
            }
            updating = true;
            final int startGeneration = generation;
            TaskExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // buildItems and the analytics query run on the executor thread, outside the
                    // lock; list.get(0) is safe because buildItems always adds the primary item.
                    final List<StorageUsage> list = buildItems();
                    StorageUsage first = list.get(0);
                    synchronized (SdNotificationManager.this)
                    {
                        if (generation != startGeneration)
                        {
                            return;
                        }
                        // Skips the display when the primary percent and the item count are both
                        // unchanged and both were recorded before. The percents are ints, so a
                        // difference below 1 means they are equal. Clearing updating here lets the
                        // next refresh run. A first refresh, or one after reset, always shows,
                        // because both last values are 0.
                        if(lastPercent != 0 && Math.abs(first.percent - lastPercent) < 1 && lastCount != 0 && lastCount == list.size()){
                            updating = false;
                            return;
                        }

                        lastPercent = first.percent;
                    }
                    // The badge counts ALL_FILES entries, using the start time ClassifyStatsLoader
                    // gives for 1 and the last log view time; a missing entry counts as 0.
                    long monthTime = ClassifyStatsLoader.getStartTime(1);
                    Map<Integer, Long> dateMap = new HashMap<Integer, Long>();
                    dateMap.put(AnalyticsClient.ALL_FILES, monthTime);
                    Map map = AnalyticsClient.getInstance().queryCounts(dateMap, AppSettings.getInstance().getLastLogViewTime());
                    final int badge = map.get(AnalyticsClient.ALL_FILES) == null ? 0 :(Integer) map.get(AnalyticsClient.ALL_FILES);
                    final int percent;
                    // A reset during the query stops the refresh here. updating needs no clearing,
                    // because reset already cleared it.
                    synchronized (SdNotificationManager.this)
                    {
                        if (generation != startGeneration)
                        {
                            return;
                        }
                        SdNotificationManager.this.badgeCount = badge;
                        // Percent and count are copied under the lock, so the posted display uses
                        // the values of this refresh.
                        percent = lastPercent;
                        lastCount = list.size();
                    }
                    StringUtils.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            synchronized (SdNotificationManager.this)
                            {
                                // Shows the notification and clears updating only if no reset ran
                                // since the refresh began, so a notification that reset cancelled
                                // stays cancelled.
                                if (generation == startGeneration)
                                {
                                    showBadgeNotification(list, percent);
                                    updating = false;
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Makes any running refresh void, removes the notification, and forgets the builder and the
     * last values, so the next refresh builds and shows everything from scratch.
     */
    public void reset()
    {
        synchronized (this)
        {
            generation++;
            updating = false;
            cancelNotification();
            builder = null;
            lastPercent = 0;
            lastCount = 0;
            badgeCount = 0;
        }
    }


    public void refresh()
    {
        refreshAsync();
    }

    /**
     * Refreshes only while StorageStatus reports the notification as enabled.
     */
    public void refreshIfShown()
    {
        if (isEnabled())
        {
            refresh();
        }
    }

    /**
     * onManualOn and onCmsOn both refresh and log sdnoti_on; they differ only in the event label.
     */
    public void onManualOn()
    {
        refresh();
        StatisticsManager.getInstance().logEvent("sdnoti_on", "man");
    }

    /**
     * onDisabled and clear both go through reset; only onDisabled logs an event.
     */
    public void onDisabled()
    {
        reset();
        StatisticsManager.getInstance().logEvent("sdnoti_off", "set");
    }

    public void onCmsOn()
    {
        refresh();
        StatisticsManager.getInstance().logEvent("sdnoti_on", "cms");
    }

    public void clear()
    {
        reset();
    }

    public boolean isEnabled()
    {

        return StorageStatus.isNotificationEnabled();
    }
}
