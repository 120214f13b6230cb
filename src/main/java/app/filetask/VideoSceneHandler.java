package app.filetask;

/**
 * Tells of newly found videos.
 */
public class VideoSceneHandler extends CategorySceneHandler {

    public VideoSceneHandler() {
        super(CATEGORY_VIDEO);
    }
}
