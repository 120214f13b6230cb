/*
 * Handles scene events of type 8 and 108; for a non-null event it returns a result of type 1 that
 * carries a summer theme unlock action only in the foreground, and leaves the action unset
 * otherwise.
 */
package app.filetask;

public class UnlockActionFactory implements SceneHandler {
    @Override
    public SceneResult handle(boolean foreground, SceneEvent data) {
        if (data == null) return null;
        SceneResult result = new SceneResult();

        if (foreground) {
            result.action = new SummerThemeUnlockAction(data.sceneCode, data.sceneId);
        }

        result.type = 1;
        return result;
    }

    @Override
    public boolean supports(int eventType) {
        if (eventType == 8) {
            return true;
        }
        if (eventType == 108) {
            return true;
        }
        return false;
    }
}
