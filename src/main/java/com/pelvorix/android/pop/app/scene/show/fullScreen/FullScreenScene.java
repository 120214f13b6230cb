package com.pelvorix.android.pop.app.scene.show.fullScreen;

import android.view.View;

/**
 * A full-screen scene as SceneFullScreenActivity shows it.
 */
public abstract class FullScreenScene {

    public abstract boolean isValid();

    public abstract View createView();

    public abstract void show();

    public abstract void hide();
}
