/*
 * Error report from a custom event: a category code (101 to 105), an optional detail code and a
 * description. Parts not supplied default to 0 and an empty string.
 */
package com.torrobex.sdk;

public class CustomEventError {
    public static final int DROP = 104;
    public static final int LOAD_FAILURE = 105;
    public static final int NO_FILL = 102;
    public static final int PARAM_INVALID = 103;
    public static final int UNKNOWN = 101;
    private String description = "";
    private int detailCode = 0;
    private int errorCode = 0;

    /**
     * The single-argument form leaves the detail code at 0 and the description empty.
     */
    public CustomEventError(int errorCode) {
        this(errorCode, 0, "");
    }

    public CustomEventError(int errorCode, String description) {
        this(errorCode, 0, description);
    }

    public CustomEventError(int errorCode, int adnCode, String description) {
        this.errorCode = errorCode;
        this.detailCode = adnCode;
        this.description = description;
    }

    /**
     * Maps a category code to a fixed label; any code outside 101 to 105, such as 0, reads
     * "Unspecified".
     */
    public static String parseErrorCode(int errorCode) {
        switch (errorCode) {
            case UNKNOWN:
                return "Unknown error";
            case NO_FILL:
                return "No fill";
            case PARAM_INVALID:
                return "Param invalid";
            case DROP:
                return "Drop";
            case LOAD_FAILURE:
                return "3rd party SDK load failed";
            default:
                return "Unspecified";
        }
    }

    public String getDescription() {
        return this.description;
    }

    public int getDetailCode() {
        return this.detailCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
