package app.filetask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Builds notifications on a named channel; from Android 8 the channel is created on first use.
 */
public class NotificationChannelHelper {

    private static NotificationChannelHelper instance;

    private final Context context;

    private NotificationChannelHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationChannelHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationChannelHelper(context);
        }
        return instance;
    }

    public Notification.Builder createBuilder(String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(this.context);
        }
        NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW));
        }
        return new Notification.Builder(this.context, channelId);
    }
}
