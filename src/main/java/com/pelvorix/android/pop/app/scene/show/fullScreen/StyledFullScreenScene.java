package com.pelvorix.android.pop.app.scene.show.fullScreen;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.app.scene.show.fullScreen.style.SceneFullScreenStyle;

import app.filetask.SceneAction;
import app.filetask.FullScreenSceneBehavior;

/**
 * A full-screen scene made of a style (its view) and an action (what the choices do). The second
 * button closes the page.
 */
public class StyledFullScreenScene extends FullScreenScene {
    private final Context context;
    private final FullScreenSceneBehavior action;
    private final SceneFullScreenStyle style;

    public StyledFullScreenScene(Context context, FullScreenSceneBehavior action, SceneFullScreenStyle style) {
        this.context = context;
        this.action = action;
        this.style = style;
    }

    @Override
    public boolean isValid() {
        return this.action.isValid() && this.style.isValid();
    }

    @Override
    public View createView() {
        return this.style.createView(this);
    }

    public void handleAction(SceneAction sceneAction) {
        this.action.handleResult(sceneAction);
        if (sceneAction.type == SceneAction.SECOND && this.context instanceof Activity) {
            ((Activity) this.context).finish();
        }
    }

    @Override
    public void show() {
        this.action.show();
    }

    @Override
    public void hide() {
        this.action.hide();
    }
}
