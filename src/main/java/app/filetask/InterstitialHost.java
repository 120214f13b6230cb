package app.filetask;

/**
 * What shows an interstitial full screen: InterstitialAdController.closeAd closes it through the
 * SdkManager's host object.
 */
public interface InterstitialHost {
    void close();
}
