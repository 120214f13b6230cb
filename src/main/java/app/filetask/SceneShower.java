/*
 * Static entry points that show a scene as a dialog activity, a full-screen activity or a
 * notification; each does nothing when its scene info is null. The two activity paths pass the
 * scene info as an intent extra and swallow any exception from starting the activity. The
 * notification path builds the scene with the application context and records a failed stat when
 * none can be built.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialogActivity;
import com.pelvorix.android.pop.app.scene.show.fullScreen.SceneFullScreenActivity;
import com.pelvorix.android.util.AppLog;

public class SceneShower {

    public static void showDialog(Context context, InfoShowSceneDialog dialog) {
        if(dialog == null) {
            return;
        }

        AppLog.d("========show dialog " + context);
        
        try {
            Intent intent = new Intent(context, SceneDialogActivity.class);
            intent.putExtra("scene_dialog", dialog);
            // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK;
            // CLEAR_TASK also clears any existing task the dialog activity would join.
            if(context instanceof FexApplication) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void showFullScreen(Context context, InfoShowSceneFullScreen fullScreen) {
        if (fullScreen == null) {
            return;
        }

        AppLog.d("========show full screen");

        try {
            Intent intent = new Intent(context, SceneFullScreenActivity.class);
            // When the calling activity's own intent carries a target intent extra, it is
            // forwarded so the full-screen activity receives it too; a value that is not an Intent
            // is dropped.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Intent activityIntent = activity.getIntent();
                if (activityIntent != null) {
                    Parcelable targetIntent = activityIntent.getParcelableExtra(NewSplashActivity.KEY_TARGET_INTENT);
                    if (targetIntent instanceof Intent) {
                        intent.putExtra(NewSplashActivity.KEY_TARGET_INTENT, targetIntent);
                    }
                }
            }
            intent.putExtra("scene_full_screen", fullScreen);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void showNotification(Context context, InfoShowSceneNotification sceneNotification) {
        if (sceneNotification == null) {
            return;
        }

        AppLog.d("========show notification");
        
        // Uses the application instance rather than the caller's context, so the cached scene does
        // not hold onto a short-lived caller.
        NotificationScene notificationScene = NotificationSceneFactory.createNotificationScene(FexApplication.getInstance(), sceneNotification);

        if (notificationScene == null) {
        	//在不满足条件时,统计数据
        	SceneStatsManager.getInstance().record(sceneNotification.sceneType, sceneNotification.sceneActionType, false);
        } else {
        	notificationScene.startPresentation();
        }
    }
    
}
