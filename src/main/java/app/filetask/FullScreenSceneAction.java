/*
 * Records statistics for a full-screen scene and opens the app on request. show reports a display,
 * and handleResult reports either a second action (type 2) or a normal action. openScene hands off
 * to the hosting full-screen activity or starts the file explorer. show and handleResult
 * dereference screen, so they need the non-null screen that isValid checks for.
 */
package app.filetask;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.app.scene.show.fullScreen.FullScreenSceneStats;
import com.pelvorix.android.pop.app.scene.show.fullScreen.SceneFullScreenActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;

public class FullScreenSceneAction implements FullScreenSceneBehavior {
    protected Context context;
    protected InfoShowSceneFullScreen screen;

    public FullScreenSceneAction(Context context, InfoShowSceneFullScreen screen) {
        this.context = context;
        this.screen = screen;
    }

    @Override
    public void handleResult(SceneAction action) {
        if (action == null) {
            return;
        }
        // Any action type other than 2 counts as the primary action, e.g. type 1 or 3 goes to
        // reportAction.
        if (action.type != 2) {
            FullScreenSceneStats.reportAction(screen.style, screen.feature);
        } else {
            FullScreenSceneStats.reportSecondAction(screen.style, screen.feature);
        }
    }

    @Override
    public boolean isValid() {
        return screen == null ? false : true;
    }

    @Override
    public void show() {
        FullScreenSceneStats.reportShow(screen.style, screen.feature);
    }

    @Override
    public void hide() {

    }

    public void openScene() {
        // Only when the context is the full-screen activity itself is its a() called; from any
        // other context a new file explorer activity is started with the "splash" extra set to
        // "show_app".
        if (context instanceof SceneFullScreenActivity) {
            ((SceneFullScreenActivity)context).a();
        } else {
            Intent intent = new Intent(context, FileExplorerActivity.class);
            intent.putExtra("splash", "show_app");
            context.startActivity(intent);
        }
    }
}
