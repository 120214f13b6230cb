/*
 * Supplies notification style 2 only: supportsStyle lets a caller choose this provider by style
 * number, and createStyle builds a SceneNotificationStyle02 from the context and notification
 * data, giving null when either argument is null.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle02;

//通知样式02
public class NotificationStyle02Provider implements NotificationStyleFactory {
    @Override
    public SceneNotificationStyle createStyle(Context context, InfoShowSceneNotification notification) {
        if (context == null || notification == null) {
            return null;
        }
        return new SceneNotificationStyle02(context, notification);
    }

    @Override
    public boolean supportsStyle(int style) {
        return style == 2;
    }
}
