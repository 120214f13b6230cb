package app.filetask;

/**
 * Handles the scanner's events: a found file offers the unlock of its kind (1, 101, see
 * StorageUnlockAction), and the disk analysis (51, 151) shows its scene.
 */
public class ScanSceneHandler implements SceneHandler {

    @Override
    public boolean supports(int eventType) {
        return eventType == 1 || eventType == 101 || eventType == 51 || eventType == 151;
    }

    @Override
    public SceneResult handle(boolean foreground, SceneEvent event) {
        if (event.eventType == 1 || event.eventType == 101) {
            return new SceneResult(new StorageUnlockAction(event.sceneCode, event.sceneId));
        }
        return new SceneResult(new BaseSceneAction(event.sceneCode, event.sceneId));
    }
}
