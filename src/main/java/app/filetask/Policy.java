package app.filetask;

/**
 * Decides which card a placement shows: an ad when its limits allow, else a fallback card.
 */
public interface Policy {
    boolean canShowAd();

    /**
     * Returns true when an ad pull started; the card then comes later through the callback.
     */
    boolean tryShowAd(long timeout, PolicyCallback callback);

    void showNextCard(PolicyCallback callback);

    void onCardClosed(SwipeCard card);
}
