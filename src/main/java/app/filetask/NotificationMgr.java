/*
 * Holds the list of captured notifications, filters some packages out, and tells registered
 * listeners about changes. The listener callback is debounced by one second and runs on the
 * handler of the thread that created the singleton. Entries are added and removed with addNoti and
 * removeNoti, and a package-removed broadcast drops every entry of that package. The static
 * helpers read and write the take-over setting in LockScreenConfig and check whether the system
 * notification listener screen and service are available. Each listener receives its own copy of
 * the list.
 */
package app.filetask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lemon.sweetcandy.LockScreenConfig;
import com.lemon.sweetcandy.MakingManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationMgr {

    public interface NotificationChangedListener {
        void onNotificationsChanged(List<NotificationInfo> notiList);
    }

    private static volatile NotificationMgr instance;
    private final Context appContext;

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static NotificationMgr getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationMgr.class) {
                if (instance == null) {
                    instance = new NotificationMgr(context);
                }
            }
        }
        return instance;
    }
    private Handler handler;
    private List<NotificationInfo> notiList = new ArrayList<NotificationInfo>();
    private List<NotificationChangedListener> listeners = new ArrayList<NotificationChangedListener>();

    private Runnable notifyTask = new Runnable() {

        @Override
        public void run() {
            // A copy is made per listener inside the lock, so one listener's edits never reach
            // another listener or the stored list.
            synchronized (notiList) {
                for (NotificationChangedListener listener : listeners) {
                    listener.onNotificationsChanged(new ArrayList<NotificationInfo>(notiList));
                }
            }
        }
    };

    private BroadcastReceiver notiReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // The package name is the scheme-specific part of the package: data URI.
            String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // An uninstall that is part of an update is ignored, as are ACTION_PACKAGE_CHANGED
            // broadcasts, which the filter also delivers.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && !replacing) {
                onPackageRemoved(packageName);
            }
        }

        private void onPackageRemoved(String packageName) {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // Removes every entry whose tag matches the package.
            for (NotificationInfo info : new ArrayList<NotificationInfo>(notiList)) {
                if (info != null && TextUtils.equals(packageName, info.tag)) {
                    removeNoti(info);
                }
            }
            // Each removal already reschedules; this call also notifies when the package had no
            // entry.
            scheduleNotify();
        }
    };

    private NotificationMgr(Context context) {
        appContext = context.getApplicationContext();
        // The handler is bound to the creating thread's looper, so the debounced callback runs on
        // that thread, which therefore needs a looper.
        handler = new Handler(Looper.myLooper());

        // Sorting is needed because addNoti looks packages up with binary search in this array.
        Arrays.sort(ConstTable.LOOKUP_ARRAY);
        IntentFilter filter = new IntentFilter();
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        appContext.registerReceiver(notiReceiver, filter);
    }

    // Collapses bursts of changes into one listener callback a second later.
    private void scheduleNotify() {
        // Example: three changes 200 ms apart give one callback 1000 ms after the last change.
        handler.removeCallbacks(notifyTask);
        handler.postDelayed(notifyTask, 1000);
    }

    // Returns true when the user was sent to the notification access guide.
    public static boolean setNotiTakeOver(Context context, boolean toTakeOver) {
        Context appCotnext = context.getApplicationContext();
        if (!isTakeOverSupported(appCotnext)) {
            if (LockScreenLog.DEBUG) {
                LockScreenLog.warn("NotificationMgr", "only API >= 18 can support notificationTakeOver function");
            }
            return false;
        }
        // Turning take-over off while it was fully enabled records that the user closed it and
        // reports it.
        boolean wasTakeOverEnabled = isTakeOverEnabled(appCotnext);
        if (wasTakeOverEnabled && !toTakeOver) {
            LockScreenConfig.getInstance(context).setNotiTakeOverClosed(true);
            Analytics.reportEvent(appCotnext,"ls_gc", "ls_gnfc");
        }
        if (LockScreenLog.DEBUG) {
            LockScreenLog.info("NotificationMgr", "set noti take over:" + toTakeOver);
        }
        LockScreenConfig.getInstance(appCotnext).setNotiTakeOver(toTakeOver);
        if (!toTakeOver) {
            return false;
        }

        // When the listener service is not yet allowed, the system settings screen and the tip
        // overlay are used, unless a custom guide is registered.
        boolean serviceEnabled = NotificationListenerChecker.isNotificationListenerEnabled(appCotnext);
        if (!serviceEnabled) {
            if (LockScreenLog.DEBUG) {
                LockScreenLog.info("NotificationMgr", "start open noti take over guide");
            }
            MakingManager.NotiTakeOverGuide takeOverGuide = MakingManager.getInstance(appCotnext).getNotiTakeOverGuide();

            if (takeOverGuide == null) {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                AccessTipOverlay.show(appCotnext);
            } else {
                takeOverGuide.startGuide(context);
            }
            return true;
        } else {
            Analytics.reportEvent(appCotnext,"ls_gc", "ls_gnfo");
        }
        return false;
    }

    public void removeNoti(NotificationInfo noti) {
        if (notiList == null) {
            return;
        }
        notiList.remove(noti);
        scheduleNotify();
    }

    /**
     * Adds a posted notification, replacing the one with the same id and package, and tells the
     * listeners. Notifications of the packages in ConstTable.LOOKUP_ARRAY are left out.
     */
    public void addNoti(NotificationInfo noti) {
        if (Arrays.binarySearch(ConstTable.LOOKUP_ARRAY, noti.tag) >= 0) {
            return;
        }
        synchronized (notiList) {
            // Removing before adding moves a matching entry to the end; what counts as matching
            // depends on NotificationInfo.equals.
            notiList.remove(noti);
            notiList.add(noti);
        }
        scheduleNotify();
    }

    public static boolean isTakeOverSupported(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // Supported only when a settings activity handles the listener-settings action and the SDK
        // level is 18 or higher.
        boolean supportGuide = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        int version = android.os.Build.VERSION.SDK_INT;
        if (version >= 18 && supportGuide) {
            return true;
        }
        return false;
    }

    public static boolean isTakeOverEnabled(Context context) {
        if (LockScreenLog.DEBUG) {
            LockScreenLog.info("NotificationMgr", "noti take over record:" + LockScreenConfig.getInstance(context).isNotiTakeOver() + "; service enable :" + NotificationListenerChecker.isNotificationListenerEnabled(context));
        }
        boolean notiTakeOver = LockScreenConfig.getInstance(context).isNotiTakeOver();
        // Enabled needs both the stored setting and the system granting the listener service;
        // either one alone gives false.
        if (notiTakeOver && NotificationListenerChecker.isNotificationListenerEnabled(context)) {
            return true;
        }
        return false;
    }

    public void addListener(NotificationChangedListener listener) {
        LockScreenLog.debug("NotificationMgr", " registerNotificationChangedListener ");
        // Null and duplicate listeners are ignored.
        if (listener != null) {
            if (!listeners.contains(listener)) {
                LockScreenLog.debug("NotificationMgr", " registerNotificationChangedListener :add");
                listeners.add(listener);
            }
        }
    }

    public void removeListener(NotificationChangedListener listener) {
        listeners.remove(listener);
    }
}
