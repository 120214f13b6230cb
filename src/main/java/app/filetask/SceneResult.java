package app.filetask;

/**
 * What a SceneHandler made of an event: the action to run, or none; type 1 for an action made.
 */
public class SceneResult {
    public BaseSceneAction action;
    public int type;

    public SceneResult() {
    }

    public SceneResult(BaseSceneAction action) {
        this.action = action;
        this.type = 1;
    }
}
