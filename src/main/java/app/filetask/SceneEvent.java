package app.filetask;

/**
 * A trigger of a scene action, as SceneTriggerRegistry registers it under its config key.
 * eventType is the action type (1-55 notification, 101-155 dialog, 201-202 full screen); the
 * action that runs it sets sceneCode to that type and sceneId to its scene's type.
 */
public class SceneEvent {
    public int eventType;
    public int sceneCode;
    public int sceneId;
    /**
     * Shown as a full-screen scene instead of a notification or a dialog.
     */
    public boolean fullScreen;
}
