package com.facebook.ads;

/**
 * Stand-in for the audience network SDK's error type: a code and a message, with the two errors
 * the bundled interstitial adapter reports.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");
    public static final AdError INTERNAL_ERROR = new AdError(2001, "Internal error");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
