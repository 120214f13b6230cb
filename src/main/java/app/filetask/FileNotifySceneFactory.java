/*
 * Supplies the file notify dialog behavior for scene action types 2 and 102, the numbers
 * SceneTriggerRegistry gives file notify events for "n_" and "d_". Null context or dialog returns
 * null.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

public class FileNotifySceneFactory implements SceneBehaviorFactory {

    @Override
    public SceneBehavior createBehavior(Context context, InfoShowSceneDialog dialog) {
        if(context == null || dialog == null){
            return null;
        }
        return new FileNotifyDialogBehavior(context, dialog);
    }

    @Override
    public boolean acceptsAction(int sceneActionType) {
        return (sceneActionType == 102
                || sceneActionType == 2);
    }

}
