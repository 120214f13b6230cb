// Stand-in for the native-ad SDK's error object (the SDK is not served by any registry).
package com.dcmobile;

/**
 * A failed load: a() is the code, b() the message.
 */
public class a {
    public static final int NO_FILL = 1001;
    public static final int NETWORK_ERROR = 1000;

    private final int code;
    private final String message;

    public a(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
