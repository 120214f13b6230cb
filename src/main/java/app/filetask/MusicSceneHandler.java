package app.filetask;

/**
 * Tells of newly found music.
 */
public class MusicSceneHandler extends CategorySceneHandler {

    public MusicSceneHandler() {
        super(CATEGORY_MUSIC);
    }
}
