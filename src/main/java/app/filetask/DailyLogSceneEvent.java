package app.filetask;

/**
 * The daily summary of the files the log recorded.
 */
public class DailyLogSceneEvent extends SceneEvent {
}
