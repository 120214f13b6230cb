/*
 * Supplies the unlock dialog behavior for action types 1, 7 and 8 and their forms 100 higher, 101,
 * 107 and 108. Types 1 and 8, with 101 and 108, are those SceneTriggerRegistry gives the unlock
 * new file and unlock theme events. Null context or dialog yields null.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.unlock.UnlockDialogBehavior;

public class UnlockSceneFactory implements SceneBehaviorFactory {

	@Override
	public SceneBehavior createBehavior(Context context, InfoShowSceneDialog dialog) {
        if(context == null || dialog == null){
            return null;
        }
        return new UnlockDialogBehavior(context, dialog);
	}

	@Override
	public boolean acceptsAction(int sceneActionType) {
	    return (sceneActionType == 101
	            || sceneActionType == 1
	            || sceneActionType == 107
	            || sceneActionType == 7
	            || sceneActionType == 108
	            || sceneActionType == 8);
	}
	
}
