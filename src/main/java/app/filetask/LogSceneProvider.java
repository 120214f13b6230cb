/*
 * Serves two scene types, 52 and 53, with the same LogNotificationScene built from the given
 * context and notification data; createScene returns null when either argument is missing.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.log.LogNotificationScene;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

//日志场景
public class LogSceneProvider implements NotificationBehaviorFactory {
    @Override
    public NotificationSceneBase createScene(Context context, InfoShowSceneNotification notification) {
        if (context == null || notification == null) {
            return null;
        }
        return new LogNotificationScene(context, notification);
    }

    @Override
    public boolean supportsType(int type) {
        return type == 52 || type == 53;
    }
}
