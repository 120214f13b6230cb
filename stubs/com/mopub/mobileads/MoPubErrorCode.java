package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK's error codes (the one the bundled banner adapter reports).
 */
public enum MoPubErrorCode {
    UNSPECIFIED
}
