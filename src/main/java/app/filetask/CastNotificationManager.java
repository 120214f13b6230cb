/*
 * Keeps one ongoing, custom-layout notification that reports DLNA casting, and handles a private
 * DLNA_NOTIFY broadcast that carries a notification id. getInstance lazily builds the single
 * instance, whose constructor fetches the system NotificationManager and registers the receiver;
 * nothing in this class unregisters it. showCastingNotice and showCastingDevice both go through
 * showNotification, which records the posted id in notificationId. dismiss and cancelNotification
 * reset that field to -1, the value the receiver treats as having no id.
 */
package app.filetask;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;

import java.util.concurrent.atomic.AtomicInteger;

public class CastNotificationManager {
    private NotificationManager notificationManager;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile CastNotificationManager instance;
    private static AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * Id of the notification now posted, or -1 when none is tracked; showNotification always sets
     * it to the layout resource id.
     */
    private int notificationId = -1;

    private CastNotificationManager() {
        notificationManager = (NotificationManager) FexApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        registerNotifyReceiver();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a manager and registering its own receiver.
     */
    public static CastNotificationManager getInstance() {
        if (null == instance) {
            synchronized (CastNotificationManager.class) {
                if (null == instance) {
                    instance = new CastNotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the tracked id only when it matches, so cancelling another id leaves the current
     * record alone; without a NotificationManager nothing happens.
     */
    private void cancelNotification(int notificationId) {
        if (notificationManager != null) {
            //取消通知
            notificationManager.cancel(notificationId);
            if (this.notificationId == notificationId) {
                this.notificationId = -1;
            }
        }
    }

    private void showNotification(String deviceDesc) {
        Context context = FexApplication.getInstance();
        // A fixed id means a repeat call replaces the posted notification instead of adding a
        // second one.
        notificationId = R.layout.custom_notification;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

        contentView.setTextViewText(R.id.cast_device, deviceDesc);
        contentView.setViewVisibility(R.id.cast_content, View.VISIBLE);
        // The title view is hidden, so the manage text set on it below is not visible.
        contentView.setViewVisibility(R.id.title, View.GONE);

        contentView.setTextViewText(R.id.cast_text, context.getString(R.string.media));
        contentView.setTextViewText(R.id.title, context.getString(R.string.manage));
        contentView.setImageViewResource(R.id.icon, R.drawable.fe_notify_icon);

        // The tap intent carries the same id in dlna_notification_id_key, the extra the receiver
        // reads.
        PendingIntent pIntent = createContentIntent(context, notificationId);

        // Ongoing and not auto-cancelled, so it can't be swiped away and tapping leaves it posted;
        // it stays until cancelled by id.
        Notification notification = NotificationChannelHelper.getInstance(FexApplication.getInstance()).createBuilder("other_remind")//创建并获取Notification.Builder对象
                .setSmallIcon(R.drawable.dlan_projection_notify)
                .setContentIntent(pIntent)
                .setShowWhen(false)
                .setCustomContentView(contentView)
                .setAutoCancel(false)
                .setOngoing(true)
                .build();
        //发送通知
        notificationManager.notify(notificationId, notification);
    }

    private void openDlnaPage() {
        Intent intent = new Intent(FexApplication.getInstance(), FileExplorerActivity.class);
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TOP reuses
        // an existing FileExplorerActivity in the task instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.pelvorix.android.pop.action.OPEN_DLNA_DEVICE_PAGE");
        FexApplication.getInstance().startActivity(intent);
    }

    private void registerNotifyReceiver() {
        if (receiver == null) {
            receiver = new NotificationReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelvorix.android.pop.intent.DLNA_NOTIFY");
            // On API 33 and up, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this
            // receiver.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                FexApplication.getInstance().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                FexApplication.getInstance().registerReceiver(receiver, intentFilter);
            }
        }
    }

    private NotificationReceiver receiver;

    private class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // -1 is both the default for a missing extra and the no-notification marker, so such
            // broadcasts are ignored.
            int notificationId = intent.getIntExtra("dlna_notification_id_key", -1);
            if (notificationId == -1) {
                return;
            }

            if ("com.pelvorix.android.pop.intent.DLNA_NOTIFY".equals(intent.getAction())) {
                // An id other than the one tracked is cancelled, the device page opened and the
                // click reported, without the running-page check below.
                if (notificationId != CastNotificationManager.this.notificationId) {
                    cancelNotification(notificationId);
                    openDlnaPage();
                    StatisticsManager.getInstance().reportEvent("cast_noti_click");
                    return;
                }
                // 主页面在运行时直接跳转到投屏设备页，否则打开主页面
                if (FexApplication.getInstance().isMainPageRunning()) {
                    Activity activity = FileExplorerActivity.getCurrentInstance();
                    // instanceof also rejects null, so with no current activity the page is
                    // launched by intent instead.
                    if (activity instanceof FileExplorerActivity) {
                        ((FileExplorerActivity) activity).openPath("dlna_device://");
                    } else {
                        openDlnaPage();
                    }
                } else {
                    openDlnaPage();
                }
            }
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means each call reuses one PendingIntent and
     * overwrites its id extra; FLAG_IMMUTABLE is required for apps targeting API 31 and up.
     */
    public PendingIntent createContentIntent(Context context, int notificationId) {
        Intent notifyIntent = new Intent();
        notifyIntent.putExtra("dlna_notification_id_key", notificationId);
        notifyIntent.setClass(context, FileExplorerActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.setAction("com.pelvorix.android.pop.action.OPEN_DLNA_DEVICE_PAGE");

        return android.app.PendingIntent.getActivity(context, 0, notifyIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
    }

    public void showCastingNotice() {
        showNotification(FexApplication.getInstance().getString(R.string.casting) + "投屏1");
    }

    public void showCastingDevice() {
        DlnaDevice device = DlnaManager.getInstance().getConnectedDevice();
        // With no connected device nothing is posted, so any existing notification keeps its old
        // text.
        if (device == null) {
            return;
        }
        showNotification(FexApplication.getInstance().getString(R.string.casting) + " " + device.getFriendlyName());
    }

    public void dismiss() {
        // Skips the cancel call when no notification is tracked.
        if (notificationId != -1) {
            cancelNotification(notificationId);
        }
    }

}
