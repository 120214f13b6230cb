package app.filetask;

/**
 * Told when a MediaEngine's source is prepared (its loading completed) and playback can start.
 */
public interface CompletionListener2 {
    void onCompletion(MediaEngine engine);
}
