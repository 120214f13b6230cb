package app.filetask;

/**
 * Told when a MediaEngine's playback ran out: the end of the media, or an error that stopped it.
 */
public interface MediaErrorListener {
    void onMediaError(MediaEngine engine);
}
