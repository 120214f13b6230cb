/*
 * Snapshot of one posted notification with its id, tag, time and text. launch opens its content
 * intent as a new task. It falls back to starting the app named by tag when there is no
 * notification, no content intent, or the intent can no longer be sent. Equality uses id and tag.
 */
package app.filetask;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.os.Build;
import android.service.notification.StatusBarNotification;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationInfo {
    public int id;
    public String tag;
    public long postTime;
    public CharSequence text;
    public CharSequence title;
    public StatusBarNotification notification;

    public void launch(Context context) {
        if (notification != null) {
            if (notification.getNotification().contentIntent != null) {
                try {
                    context.startIntentSender(notification.getNotification().contentIntent.getIntentSender(), null, Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_NEW_TASK, 0);
                } catch (SendIntentException e) {
                    AdHelper.startApp(context, tag);
                }
            } else {
                AdHelper.startApp(context, tag);
            }
        } else {
            AdHelper.startApp(context, tag);
        }
    }
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof NotificationInfo) {
            NotificationInfo info = (NotificationInfo) o;
            // A null tag never matches anything, not even an info with the same id and a null tag.
            if (info.id == id && tag != null && tag.equals(info.tag)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public int hashCode() {
        // Consistent with equals: equal infos share id and tag, hence the same sum.
        return id + (tag == null ? 0 :tag.hashCode());
    }
    @Override
    public String toString(){
        return "notification:" + tag + ", " + text;
    }
}
