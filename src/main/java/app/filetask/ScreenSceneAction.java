package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;

/**
 * The full-screen page of a found file (type 201): the main button opens the app.
 */
public class ScreenSceneAction extends FullScreenSceneAction {

    public ScreenSceneAction(Context context, InfoShowSceneFullScreen screen) {
        super(context, screen);
    }

    @Override
    public void handleResult(SceneAction action) {
        super.handleResult(action);
        if (action != null && action.type == SceneAction.MAIN) {
            openScene();
        }
    }
}
