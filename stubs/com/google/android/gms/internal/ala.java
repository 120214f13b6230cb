package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the ad listener base whose events amu passes on after recording them.
 */
public class ala {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
