package com.pelvorix.android.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * Builds the app's status notifications on their own channel. With sound false the notification
 * stays silent; with onlyOnce it alerts only when first posted, not on each update.
 */
public class NotificationBuilder {
    static final String CHANNEL_ID = "status";
    private final NotificationCompat.Builder builder;

    public NotificationBuilder(Context context, boolean sound, boolean onlyOnce) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(com.pelvorix.android.pop.R.string.app_name),
                    sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        this.builder = new NotificationCompat.Builder(context, CHANNEL_ID).setOnlyAlertOnce(onlyOnce);
        if (!sound) {
            this.builder.setSound(null);
        }
    }

    public void setPriority(int priority) {
        this.builder.setPriority(priority);
    }

    public void setOngoing(boolean ongoing) {
        this.builder.setOngoing(ongoing);
    }

    public void setAutoCancel(boolean autoCancel) {
        this.builder.setAutoCancel(autoCancel);
    }

    public void setSmallIcon(int icon) {
        this.builder.setSmallIcon(icon);
    }

    public void setContent(RemoteViews views) {
        this.builder.setContent(views);
    }

    public Notification build() {
        return this.builder.build();
    }
}
