package app.filetask;

/**
 * What a full-screen scene does: told when it shows and hides, and of the user's choice.
 */
public interface FullScreenSceneBehavior {
    void handleResult(SceneAction action);

    boolean isValid();

    void show();

    void hide();
}
