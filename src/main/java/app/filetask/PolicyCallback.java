package app.filetask;

/**
 * Receives the card a policy picked.
 */
public interface PolicyCallback {
    void onCardReady(SwipeCard card);
}
