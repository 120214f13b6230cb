package app.filetask;

/**
 * Offers a theme, or the swipe feature as a full-screen scene.
 */
public class ThemeSceneEvent extends SceneEvent {

    public ThemeSceneEvent() {
    }

    public ThemeSceneEvent(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
