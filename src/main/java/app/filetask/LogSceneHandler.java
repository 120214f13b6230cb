package app.filetask;

/**
 * Handles the file log's events (52-55 and their dialog types 152-154): the action shows the
 * scene.
 */
public class LogSceneHandler implements SceneHandler {

    @Override
    public boolean supports(int eventType) {
        return (eventType >= 52 && eventType <= 55) || (eventType >= 152 && eventType <= 154);
    }

    @Override
    public SceneResult handle(boolean foreground, SceneEvent event) {
        return new SceneResult(new BaseSceneAction(event.sceneCode, event.sceneId));
    }
}
