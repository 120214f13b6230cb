package app.filetask;

/**
 * Stand-in for the recommendation widget SDK's listener of one widget's ad events.
 */
public interface bfo {
    void onAdLoaded();

    void onAdFailedToLoad(String description);

    void onAdClicked();

    void onAdLeftApplication();

    void onAdOpened();

    void onAdClosed();
}
