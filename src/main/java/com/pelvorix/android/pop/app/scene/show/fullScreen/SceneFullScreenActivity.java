package com.pelvorix.android.pop.app.scene.show.fullScreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.filetask.FullScreenSceneFactory;
import app.filetask.SceneStatsManager;

/**
 * Shows the full-screen scene of the "scene_full_screen" extra.
 */
public class SceneFullScreenActivity extends Activity {
    private FullScreenScene scene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InfoShowSceneFullScreen info = getIntent().getParcelableExtra("scene_full_screen");
        this.scene = FullScreenSceneFactory.createFullScreenScene(this, info);
        boolean shown = this.scene != null && this.scene.isValid();
        if (info != null) {
            SceneStatsManager.getInstance().record(info.sceneType, info.sceneActionType, shown);
        }
        if (!shown) {
            this.scene = null;
            finish();
            return;
        }
        setContentView(this.scene.createView());
        this.scene.show();
    }

    @Override
    protected void onDestroy() {
        if (this.scene != null) {
            this.scene.hide();
        }
        super.onDestroy();
    }

    /**
     * Leaves the scene for the app: the page the splash screen was heading to, else the file
     * explorer.
     */
    public void a() {
        Intent target = getIntent().getParcelableExtra(NewSplashActivity.KEY_TARGET_INTENT);
        if (target == null) {
            target = new Intent(this, FileExplorerActivity.class);
            target.putExtra("splash", "show_app");
        }
        startActivity(target);
        finish();
    }
}
