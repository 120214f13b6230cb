package app.filetask;

/**
 * Turns the events of the types it supports into scene actions (see SceneHandlerDispatcher).
 */
public interface SceneHandler {
    boolean supports(int eventType);

    SceneResult handle(boolean foreground, SceneEvent event);
}
