/*
 * Routes a scene event to the first registered handler that supports its event type and returns
 * that handler's result. It uses a lazily created singleton whose handler list is filled once in
 * the constructor. Dispatch runs under the instance lock, so handlers run one at a time.
 */
package app.filetask;

import app.filetask.LogSceneHandler;
import com.pelvorix.android.pop.app.swipe.ThemeSceneHandler;

import java.util.ArrayList;
import java.util.List;

public class SceneHandlerDispatcher {
    private static volatile SceneHandlerDispatcher instance = null;
    private List<SceneHandler> handlers = new ArrayList<SceneHandler>();

    private SceneHandlerDispatcher() {
    	initHandlers();
    }
    
    public static SceneHandlerDispatcher getInstance() {
        if (instance == null) {
            synchronized (SceneHandlerDispatcher.class) {
                if (instance == null) {
                    instance = new SceneHandlerDispatcher();
                }
            }
        }
        return instance;
    }

    private void initHandlers() {
        // Order decides which handler wins when several support one event type; the file type
        // handlers are tried first.
        handlers.add(new DownloadSceneHandler());
        handlers.add(new ImageSceneHandler());
        handlers.add(new MusicSceneHandler());
        handlers.add(new VideoSceneHandler());
        handlers.add(new ArchiveSceneHandler());
        handlers.add(new DocumentSceneHandler());
        handlers.add(new ApkSceneHandler());

        handlers.add(new UnlockActionFactory());
        handlers.add(new LogSceneHandler());
        handlers.add(new ThemeSceneHandler());
        handlers.add(new ScanSceneHandler());
    }

    public SceneResult dispatch(SceneEvent sceneEvent, boolean isDialog) {
        synchronized (this) {
            if (sceneEvent != null) {
            	for (SceneHandler sceneHandler : handlers) {
            		if(sceneHandler.supports(sceneEvent.eventType)) {
            			return sceneHandler.handle(isDialog, sceneEvent);
            		}
            	}
            }
            // A null event, or one no handler supports, returns null, which callers must handle.
            return null;
        }
	}

}
