/*
 * Supplies notification style 4 only: supportsStyle matches the style number 4, and createStyle
 * builds a SceneNotificationStyle04 from the context and notification data, returning null when
 * either of them is missing.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle04;

//通知样式04
public class NotificationStyle04Provider implements NotificationStyleFactory {
    @Override
    public SceneNotificationStyle createStyle(Context context, InfoShowSceneNotification notification) {
        if (context == null || notification == null) {
            return null;
        }
        return new SceneNotificationStyle04(context, notification);
    }

    @Override
    public boolean supportsStyle(int style) {
        return style == 4;
    }
}
