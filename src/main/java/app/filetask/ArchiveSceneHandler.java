package app.filetask;

/**
 * Tells of newly found archives.
 */
public class ArchiveSceneHandler extends CategorySceneHandler {

    public ArchiveSceneHandler() {
        super(CATEGORY_ARCHIVE);
    }
}
