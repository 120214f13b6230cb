package app.filetask;

/**
 * Follows the lock screen: attached with its activity, resumed and paused with the screen.
 */
public interface CardLifecycle {
    void onAttach();

    void onResume();

    void onPause();

    void onDetach();
}
