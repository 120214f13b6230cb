/*
 * Supplies the disk analysis dialog behavior for scene action types 51 and 151, the numbers
 * SceneTriggerRegistry gives the disk analysis event without and with the "d_" prefix. Null input
 * returns null.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.analysis.DiskAnalysisDialogBehavior;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

public class DiskAnalysisSceneFactory implements SceneBehaviorFactory {

	@Override
	public SceneBehavior createBehavior(Context context, InfoShowSceneDialog dialog) {
        if(context == null || dialog == null){
            return null;
        }
        return new DiskAnalysisDialogBehavior(context, dialog);
	}

	@Override
	public boolean acceptsAction(int sceneActionType) {
	    return (sceneActionType == 151
	            || sceneActionType == 51);
	}
	
}
