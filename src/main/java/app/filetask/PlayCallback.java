package app.filetask;

/**
 * Result of a DLNA play, stop or cast request; delivered on the main thread.
 */
public interface PlayCallback {

    void onSuccess();

    void onFailure();
}
