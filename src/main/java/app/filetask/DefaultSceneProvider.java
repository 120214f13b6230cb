/*
 * Matches only scene type 2 and builds a DefaultScene from the context and notification data;
 * createScene returns null instead of a scene when either argument is null, so callers must check
 * the result.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

public class DefaultSceneProvider implements NotificationBehaviorFactory {
    @Override
    public NotificationSceneBase createScene(Context context, InfoShowSceneNotification notification) {
        if (context == null || notification == null) {
            return null;
        }
        return new DefaultScene(context, notification);
    }

    @Override
    public boolean supportsType(int type) {
        return type == 2;
    }
}
