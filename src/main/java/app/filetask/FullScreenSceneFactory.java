/*
 * Assembles a full-screen scene from two independent choices read from the same screen data: a
 * visual style chosen by fullScreenStyle and a behavior chosen by sceneActionType. The result is a
 * StyledFullScreenScene only when both exist. Null input or an unknown action type yields null.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.app.scene.show.fullScreen.style.SceneFullScreenStyle02;

/**
 * 全屏场景工厂类
 */
public class FullScreenSceneFactory {

    /**
     * 创建全屏场景
     */
    public static com.pelvorix.android.pop.app.scene.show.fullScreen.FullScreenScene createFullScreenScene(Context context, InfoShowSceneFullScreen screen) {
        if (context == null || screen == null) {
            return null;
        }
        com.pelvorix.android.pop.app.scene.show.fullScreen.style.SceneFullScreenStyle style = createStyle(context, screen);
        FullScreenSceneBehavior action = null;
        // Only action types 201 and 202 produce a behavior; any other value, e.g. 0, leaves action
        // null and the method returns null.
        switch (screen.sceneActionType) {
            case 201:
                action = new ScreenSceneAction(context, screen);
                break;
            case 202:
                action = new com.pelvorix.android.pop.app.swipe.SwipeSceneAction(context, screen);
                break;
        }
        if (style != null && action != null) {
            return new com.pelvorix.android.pop.app.scene.show.fullScreen.StyledFullScreenScene(context, action, style);
        }
        return null;
    }

    /**
     * 创建场景样式
     */
    private static com.pelvorix.android.pop.app.scene.show.fullScreen.style.SceneFullScreenStyle createStyle(Context context, InfoShowSceneFullScreen screen) {
        // Both branches build SceneFullScreenStyle02, so an unknown style value, e.g. 7, gets the
        // same look as style 2.
        switch (screen.fullScreenStyle) {
            case 2:
                return new SceneFullScreenStyle02(context, screen);
            //默认样式
            default:
                return new SceneFullScreenStyle02(context, screen);
        }
    }
}
