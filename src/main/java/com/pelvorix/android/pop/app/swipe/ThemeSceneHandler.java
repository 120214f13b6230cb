package com.pelvorix.android.pop.app.swipe;

import app.filetask.BaseSceneAction;
import app.filetask.SceneEvent;
import app.filetask.SceneHandler;
import app.filetask.SceneResult;

/**
 * Handles the swipe feature's full-screen offer (202): the action shows the scene.
 */
public class ThemeSceneHandler implements SceneHandler {

    @Override
    public boolean supports(int eventType) {
        return eventType == 202;
    }

    @Override
    public SceneResult handle(boolean foreground, SceneEvent event) {
        return new SceneResult(new BaseSceneAction(event.sceneCode, event.sceneId));
    }
}
