/*
 * Receives either a loaded ad with its request info or a failure code.
 */
package com.torrobex.sdk;

public interface ADHelperListener {
    void onADLoaded(String vid, Object jad, RequestInfo requestInfo);

    void onFailed(Object jAd, int errorCode);
}
