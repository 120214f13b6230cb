package app.filetask;

/**
 * Tells of newly downloaded files, whatever their category (group "Download").
 */
public class DownloadSceneHandler extends CategorySceneHandler {

    public DownloadSceneHandler() {
        super(-1);
    }

    @Override
    protected boolean matches(int category, String groupName) {
        return "Download".equals(groupName);
    }
}
