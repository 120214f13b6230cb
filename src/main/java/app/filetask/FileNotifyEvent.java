package app.filetask;

/**
 * A file the scanner found, told to the user.
 */
public class FileNotifyEvent extends SceneEvent {

    public FileNotifyEvent(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
