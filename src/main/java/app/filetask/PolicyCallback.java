package app.filetask;

/**
 * Receives the card a policy picked.
 */
public interface PolicyCallback {
    void onCardReady(Card2 card);
}
