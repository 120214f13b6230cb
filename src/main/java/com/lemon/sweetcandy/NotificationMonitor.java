package com.lemon.sweetcandy;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.filetask.NotificationInfo;
import app.filetask.NotificationMgr;

/**
 * Feeds NotificationMgr with the device's notifications once the user has granted notification
 * access and chosen to see them on the lock screen. Ongoing notifications and the app's own are
 * left out.
 */
public class NotificationMonitor extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        StatusBarNotification[] active = getActiveNotifications();
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                onNotificationPosted(sbn);
            }
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!sbn.isClearable() || getPackageName().equals(sbn.getPackageName())
                || !LockScreenConfig.getInstance(this).isNotiTakeOver()
                || !MakingManager.isMessageEnabled(this)) {
            return;
        }
        NotificationMgr.getInstance(this).addNoti(toInfo(sbn));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        NotificationMgr.getInstance(this).removeNoti(toInfo(sbn));
    }

    private static NotificationInfo toInfo(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        NotificationInfo info = new NotificationInfo();
        info.id = sbn.getId();
        info.tag = sbn.getPackageName();
        info.postTime = sbn.getPostTime();
        info.title = extras.getCharSequence(Notification.EXTRA_TITLE);
        info.text = extras.getCharSequence(Notification.EXTRA_TEXT);
        info.notification = sbn;
        return info;
    }
}
