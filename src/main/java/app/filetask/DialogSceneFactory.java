/*
 * Builds a SceneDialog for a scene's dialog info through a lazily created singleton. It picks a
 * behavior from the scene action type and a style from the dialog style number. Both factory lists
 * are filled once in the private constructor, in a fixed order, and each lookup takes the first
 * factory that accepts the value. If either lookup finds nothing, or the chosen factory returns
 * null, no dialog is built and null is returned.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialog;

import java.util.ArrayList;
import java.util.List;

public class DialogSceneFactory {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile DialogSceneFactory instance = null;

    private List<SceneBehaviorFactory> dialogBehaviorFactories = new ArrayList<SceneBehaviorFactory>();
    private List<DialogStyleFactory> dialogStyleFactories = new ArrayList<DialogStyleFactory>();
    
    private DialogSceneFactory() {
    	initBehaviors();
    	initStyles();
    }
    
    public static DialogSceneFactory getInstance() {
        if (instance == null) {
            synchronized (DialogSceneFactory.class) {
                if (instance == null) {
                    instance = new DialogSceneFactory();
                }
            }
        }
        return instance;
    }

    private void initBehaviors() {
    	dialogBehaviorFactories.add(new DiskAnalysisSceneFactory());
    	dialogBehaviorFactories.add(new FileNotifySceneFactory());
    	dialogBehaviorFactories.add(new UnlockSceneFactory());
    }
    
    private void initStyles() {
    	dialogStyleFactories.add(new DialogStyle01Factory());
    	dialogStyleFactories.add(new DialogStyle02Factory());
    	dialogStyleFactories.add(new DialogStyle03Factory());
    	dialogStyleFactories.add(new DialogStyle04Factory());
    }

    public SceneDialog createDialog(Context context, InfoShowSceneDialog dialog) {
        synchronized (this) {
        	// Null context or dialog info yields null, so callers must handle a missing dialog.
        	if (context == null || dialog == null) {
                return null;
            }
            SceneBehavior scene = null;
            for (SceneBehaviorFactory factory : dialogBehaviorFactories) {
				// Order matters if two factories accept the same type; with the current list, 51
				// or 151 go to disk analysis, 2 or 102 to file notify, and 1 or 101 to unlock.
				if(factory.acceptsAction(dialog.sceneActionType)){
					scene = factory.createBehavior(context, dialog);
					break;
				}
			}
            if (scene == null) {
                return null;
            }
            com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle style = null;
            for (DialogStyleFactory factory : dialogStyleFactories) {
				if(factory.acceptsAction(dialog.dialogStyle)) {
					style = factory.createStyle(context, dialog);
					break;
				}
			}
            if(style == null){
            	return null;
            }
            
            return new SceneDialog(context, scene, style);
        }
    }

}
