/*
 * Supplies the notification scene for scene type 51 only. supportsType lets a caller pick this
 * provider, and createScene wraps the context and notification data in an
 * AnalysisNotificationScene.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.analysis.AnalysisNotificationScene;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

//分析
public class AnalysisSceneProvider implements NotificationBehaviorFactory {
    @Override
    public NotificationSceneBase createScene(Context context, InfoShowSceneNotification notification) {
        // A null context or null notification data gives null instead of a scene, so callers must
        // check the result.
        if (context == null || notification == null) {
            return null;
        }
        return new AnalysisNotificationScene(context, notification);
    }

    @Override
    public boolean supportsType(int type) {
        return type == 51;
    }
}
