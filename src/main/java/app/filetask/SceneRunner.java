package app.filetask;

/**
 * A scene that holds actions; the shown scenes report their result to the action found here.
 */
public interface SceneRunner {
    SceneActionItem findAction(int type);
}
