package com.pelvorix.android.pop.app.scene.show.fullScreen.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.app.scene.show.fullScreen.StyledFullScreenScene;

/**
 * The look of a full-screen scene; a scene without a title is not shown.
 */
public abstract class SceneFullScreenStyle {
    protected final Context context;
    protected final InfoShowSceneFullScreen screen;

    public SceneFullScreenStyle(Context context, InfoShowSceneFullScreen screen) {
        this.context = context;
        this.screen = screen;
    }

    public boolean isValid() {
        return this.screen != null && !TextUtils.isEmpty(this.screen.title);
    }

    public abstract View createView(StyledFullScreenScene scene);
}
