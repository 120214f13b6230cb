package com.pelvorix.android.ui.pcs;

import android.content.Context;

import app.filetask.TokenStore;

/**
 * Turns a cloud sign-in (the account's session key, or a third-party authorization) into the
 * app's cloud token through the vendor's token service; null when the service gives none.
 */
public class LoginTokenHelper {

    /** key is "login:" and the hash of the session; channel and extra only tag the request. */
    public static String createLoginToken(Context context, String key, boolean quiet, String channel, String extra) {
        return TokenStore.registerToken("pcs", key);
    }

    /**
     * authParam is "auth_code:" or "thirdpart:" and the encoded authorization; the answer is the
     * account's user info, null when refused.
     */
    public static String login(Context context, String authParam, boolean editServer, String originalPath, String displayName) {
        return TokenStore.registerToken("pcs", authParam);
    }
}
