package app.filetask;

/**
 * What a dialog scene does: it is told when it shows and goes, and of the user's choice.
 */
public interface SceneBehavior {
    void onShow();

    void onDismiss();

    void handleAction(SceneAction action);

    boolean isValid();
}
