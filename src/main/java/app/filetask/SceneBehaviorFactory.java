package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

/**
 * Makes the behavior of the dialog scenes of the action types it accepts.
 */
public interface SceneBehaviorFactory {
    SceneBehavior createBehavior(Context context, InfoShowSceneDialog dialog);

    boolean acceptsAction(int sceneActionType);
}
