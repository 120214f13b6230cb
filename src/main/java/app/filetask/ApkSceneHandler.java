package app.filetask;

/**
 * Tells of newly found app packages.
 */
public class ApkSceneHandler extends CategorySceneHandler {

    public ApkSceneHandler() {
        super(CATEGORY_APK);
    }
}
