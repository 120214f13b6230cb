package com.pelvorix.android.pop.app.swipe;

import android.app.Activity;
import android.content.Context;

import com.dianxinos.lazyswipe.SwipeApp;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;

import app.filetask.FullScreenSceneAction;
import app.filetask.SceneAction;

/**
 * The swipe feature's full-screen offer (202): the main button turns swipe on and closes the page.
 */
public class SwipeSceneAction extends FullScreenSceneAction {

    public SwipeSceneAction(Context context, InfoShowSceneFullScreen screen) {
        super(context, screen);
    }

    @Override
    public void handleResult(SceneAction action) {
        super.handleResult(action);
        if (action != null && action.type == SceneAction.MAIN) {
            SwipeApp.getInstance().setSwipeEnabled(true);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
