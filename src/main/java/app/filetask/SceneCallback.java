package app.filetask;

/**
 * Told once whether a scene action, or a whole round of a scene's actions, started.
 */
public interface SceneCallback {
    void onResult(boolean started);
}
