package com.pelvorix.android.pop.app.scene.show.fullScreen.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.app.scene.show.fullScreen.StyledFullScreenScene;

import app.filetask.SceneAction;

/**
 * Full-screen style 02: the app's icon, title, text, the main button and a close button.
 */
public class SceneFullScreenStyle02 extends SceneFullScreenStyle {

    public SceneFullScreenStyle02(Context context, InfoShowSceneFullScreen screen) {
        super(context, screen);
    }

    @Override
    public View createView(final StyledFullScreenScene scene) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.scene_full_screen, null);
        ((TextView) view.findViewById(R.id.scene_title)).setText(this.screen.title);
        ((TextView) view.findViewById(R.id.scene_content)).setText(this.screen.content);
        Button button = (Button) view.findViewById(R.id.scene_button);
        if (!TextUtils.isEmpty(this.screen.button)) {
            button.setText(this.screen.button);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scene.handleAction(new SceneAction(SceneAction.MAIN));
            }
        });
        view.findViewById(R.id.scene_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scene.handleAction(new SceneAction(SceneAction.SECOND));
            }
        });
        return view;
    }
}
