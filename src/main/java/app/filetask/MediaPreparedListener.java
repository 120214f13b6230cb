package app.filetask;

/**
 * Told when a MediaEngine's source is prepared (its loading completed) and playback can start.
 */
public interface MediaPreparedListener {
    void onCompletion(MediaEngine engine);
}
