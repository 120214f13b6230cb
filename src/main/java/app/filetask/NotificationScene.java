/*
 * Shows one scene as a system notification and tracks its outcome. bind stores the scene and style
 * and copies their types. startPresentation validates them and asks the style to load its views
 * through a callback, and showContent then posts the notification and reports success. Clicks and
 * dismissals come back as broadcasts whose actions embed the notification id, and an inner
 * receiver routes them to onClick or release. release unregisters the receiver, cancels the
 * notification and drops the context unless it is the application object.
 */
package app.filetask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle;
import com.pelvorix.android.util.AppLog;

public class NotificationScene {
    /**
     * The same channel id is used when the channel is created on Android 8+ and when each
     * notification is built, so the two must match.
     */
    private static final String CHANNEL_ID = "scene";
    protected Context context;
    /**
     * Supplies the notification id, validity and the hooks: onShow runs when the notification is
     * clicked and onDismiss right after it is posted.
     */
    protected NotificationSceneBase scene;
    protected SceneNotificationStyle style;
    protected NotificationManager notificationManager;
    protected ActionReceiver receiver;
    /**
     * Both types are copied from the scene in bind; startPresentation rejects zero or negative
     * values, which NotificationSceneBase returns when it has no notification data.
     */
    protected int sceneType;
    protected int sceneActionType;

    public NotificationScene(Context context, NotificationSceneBase scene, SceneNotificationStyle style) {
        bind(context, scene, style);
    }

    private void showContent(SceneNotificationStyle.Content content) {
        registerReceivers();
        // Any earlier notification with the same id is removed before the new one is posted.
        notificationManager.cancel(scene.getNotificationId());
        // The delete and click intents are broadcasts carrying this scene's own action strings, so
        // ActionReceiver can tell which event fired; the request code is the current time cut to
        // an int.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
              .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
              .setSmallIcon(R.mipmap.ic_launcher)
              .setContent(content.contentView)
              .setDeleteIntent(PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                    createDeleteIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Heads-up content adds vibration and high priority; a big content view raises the
        // priority to max below.
        if (content.headsUp) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        builder.setContentIntent(PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
              createClickIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        if (content.bigContentView != null) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        Notification notification = builder.build();

        // bigContentView is a field set on the built notification, applied only on Jelly Bean and
        // later and only when the style supplied one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (content.bigContentView != null) {
                notification.bigContentView = content.bigContentView;
            }
        }
        notificationManager.notify(scene.getNotificationId(), notification);
        // complete records success and calls the scene's onDismiss as soon as the notification is
        // posted, not when the user acts on it.
        complete();
    }

    private void registerReceivers() {
        // Creates the notification manager and channel lazily and registers the receiver once per
        // instance; the null checks mean repeated calls add nothing. Any failure is printed and
        // swallowed.
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context
                      .getSystemService(Context.NOTIFICATION_SERVICE);
                // Android 8 shows a notification only on a channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                          context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_HIGH));
                }
            }
            if (receiver == null) {
                receiver = new ActionReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(getClickAction());
                filter.addAction(getDeleteAction());
                // The broadcasts come from this app's own notification, so the receiver is not exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(receiver, filter);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each action string is a fixed prefix plus the notification id, so the filter, the intents
     * and the receiver's check agree only while the id stays the same between them.
     */
    private String getClickAction() {
        return "com.pelvorix.android.pop.app.scene.click.intent." + scene.getNotificationId();
    }

    private String getDeleteAction() {
        return "com.pelvorix.android.pop.app.scene.delete.intent." + scene.getNotificationId();
    }

    /**
     * A missing or invalid part or a non-positive type is recorded as a failure without loading.
     * Otherwise the outcome is reported later from the style callback, either as a failure or
     * through showContent.
     */
    public void startPresentation() {
        if (style == null || scene == null || sceneType <= 0
              || sceneActionType <= 0 || !scene.isValid() || !style.isValid()) {
            reportResult(false);
            return;
        }
        style.loadContent(new SceneNotificationStyle.Callback() {
            @Override
            public void onLoaded(SceneNotificationStyle.Content content) {
                if (content == null) {
                    reportResult(false);
                    return;
                }
                showContent(content);
            }

            @Override
            public void onFailed() {
                reportResult(false);
            }
        });
    }

    /**
     * release runs first, so a receiver, notification or context from a previous binding is
     * dropped before the new fields are set; scene must not be null, since its types are read
     * here.
     */
    public void bind(Context context, NotificationSceneBase scene, SceneNotificationStyle style) {
        release();
        this.context = context;
        this.scene = scene;
        this.style = style;
        this.sceneType = this.scene.getSceneType();
        this.sceneActionType = this.scene.getSceneActionType();
    }

    /**
     * Records the outcome under the type pair captured at bind time.
     */
    protected void reportResult(boolean success) {
        SceneStatsManager.getInstance().record(this.sceneType, this.sceneActionType, success);
    }

    /**
     * Each step checks for null and clears what it released, so a second call finds nothing left
     * to undo; errors while unregistering are printed and ignored.
     */
    public void release() {
        try {
            if (context != null && receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (notificationManager != null) {
            notificationManager.cancel(scene.getNotificationId());
            notificationManager = null;
        }
        //如果是FexApplication的实例，那么跳过context=null
        if (context != null && !(context instanceof FexApplication)) {
            context = null;
        }
    }

    /**
     * A click runs the scene's onShow and then tears everything down, which also cancels the
     * notification.
     */
    protected void onClick() {
        scene.onShow();
        release();
    }

    protected void complete() {
        reportResult(true);
        scene.onDismiss();
    }

    protected Intent createClickIntent() {
        Intent intent = new Intent();
        intent.setAction(getClickAction());
        return intent;
    }

    protected Intent createDeleteIntent() {
        Intent intent = new Intent();
        intent.setAction(getDeleteAction());
        return intent;
    }

    /**
     * Compares the incoming action with this instance's own strings. A click runs the scene's
     * onShow and then releases, while a delete, sent when the user dismisses the notification,
     * only releases.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // 点击通知
            if (getClickAction().equals(intent.getAction())) {
                AppLog.d("=========click==" + NotificationScene.this.toString());
                onClick();
            }
            // 删除通知
            else if (getDeleteAction().equals(intent.getAction())) {
                AppLog.d("=========delete==" + NotificationScene.this.toString());
                release();
            }
        }
    }
}
