package app.filetask;

/**
 * Tells of newly found pictures.
 */
public class ImageSceneHandler extends CategorySceneHandler {

    public ImageSceneHandler() {
        super(CATEGORY_IMAGE);
    }
}
