package app.filetask;

/**
 * Tells of newly found documents.
 */
public class DocumentSceneHandler extends CategorySceneHandler {

    public DocumentSceneHandler() {
        super(CATEGORY_DOCUMENT);
    }
}
