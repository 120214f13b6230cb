package app.filetask;

/**
 * A user's choice on a shown scene: type 1 its main button, 2 its second (close) button.
 */
public class SceneAction {
    public static final int MAIN = 1;
    public static final int SECOND = 2;

    public int type;

    public SceneAction(int type) {
        this.type = type;
    }
}
