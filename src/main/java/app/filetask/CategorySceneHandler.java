package app.filetask;

/**
 * Handles the file-notify events (2, 102, 201) of the file the scene found (its "category" and
 * "groupName" extras), when that file is of this handler's kind: the action shows the scene.
 * Categories as the scanner gives them: 1 image, 2 music, 3 video, 4 app package, 5 document,
 * 6 archive.
 */
public abstract class CategorySceneHandler implements SceneHandler {
    static final int CATEGORY_IMAGE = 1;
    static final int CATEGORY_MUSIC = 2;
    static final int CATEGORY_VIDEO = 3;
    static final int CATEGORY_APK = 4;
    static final int CATEGORY_DOCUMENT = 5;
    static final int CATEGORY_ARCHIVE = 6;

    private final int category;

    protected CategorySceneHandler(int category) {
        this.category = category;
    }

    protected boolean matches(int category, String groupName) {
        return category == this.category;
    }

    @Override
    public boolean supports(int eventType) {
        if (eventType != 2 && eventType != 102 && eventType != 201) {
            return false;
        }
        android.os.Bundle extras = SceneActionItem.getRunningExtras();
        return matches(extras.getInt("category", -1), extras.getString("groupName"));
    }

    @Override
    public SceneResult handle(boolean foreground, SceneEvent event) {
        return new SceneResult(new BaseSceneAction(event.sceneCode, event.sceneId));
    }
}
