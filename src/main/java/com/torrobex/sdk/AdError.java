/*
 * Pairs an integer error code with a message. The codes are 1 for no error and 100 through 112 for
 * failures, and five shared instances cover the common failures.
 */
package com.torrobex.sdk;

public class AdError {
    public static final int CODE_AD_NOT_SERVING_ERROR = 107;
    public static final int CODE_AD_RENDER_ERROR = 111;
    public static final int CODE_APP_CANCELED = 112;
    public static final int CODE_INTERNAL_ERROR = 102;
    public static final int CODE_INVALID_PLACEMENT_ERROR = 106;
    public static final int CODE_NETWORK_ERROR = 100;
    public static final int CODE_NO_ERROR = 1;
    public static final int CODE_NO_FILL_ERROR = 103;
    public static final int CODE_PARAMETER_ERROR = 110;
    public static final int CODE_REQUEST_TIMEOUT_ERROR = 105;
    public static final int CODE_SDK_HIBERNATE = 108;
    public static final int CODE_SDK_INIT_NOT_READY_ERROR = 104;
    public static final int CODE_SERVER_ERROR = 101;
    public static final int CODE_STORAGE_SPACE_NOT_ENOUGH = 109;
    /**
     * Shared instances exist only for internal, network, no-fill, init-not-ready and server
     * errors; any other code needs new AdError(code, message).
     */
    public static final AdError INTERNAL_ERROR = new AdError(CODE_INTERNAL_ERROR, "Internal Error");
    public static final AdError NETWORK_ERROR = new AdError(CODE_NETWORK_ERROR, "Network Error");
    public static final AdError NO_FILL_ERROR = new AdError(CODE_NO_FILL_ERROR, "No Fill Error");
    public static final AdError SDK_INIT_NOT_READY_ERROR = new AdError(CODE_SDK_INIT_NOT_READY_ERROR, "SDK Init Not Ready Error");
    public static final AdError SERVER_ERROR = new AdError(CODE_SERVER_ERROR, "Server Error");
    /**
     * Package-private and final, so they are set once by the constructor.
     */
    final int errorCode;
    final String errorMessage;

    public AdError(int code, String message) {
        this.errorCode = code;
        this.errorMessage = message;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String toString() {
        // Prints the code in brackets and then the message; for example, NETWORK_ERROR prints
        // "[100] Network Error".
        return String.format("[%d] %s", new Object[]{Integer.valueOf(this.errorCode), this.errorMessage});
    }
}
