/*
 * Supplies notification style 1 only: supportsStyle lets a caller pick this provider by style
 * number, and createStyle builds a SceneNotificationStyle01 from the context and notification
 * data, returning null when either is missing.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle01;

//通知样式01
public class NotificationStyle01Provider implements NotificationStyleFactory {
    @Override
    public SceneNotificationStyle createStyle(Context context, InfoShowSceneNotification notification) {
        if (context == null || notification == null) {
            return null;
        }
        return new SceneNotificationStyle01(context, notification);
    }

    @Override
    public boolean supportsStyle(int style) {
        return style == 1;
    }
}
