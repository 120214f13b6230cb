/*
 * Pause, resume and destroy hooks shared by the custom event types.
 */
package com.torrobex.sdk;

public interface CECustomEvent {
    void onDestroy();

    void onPause();

    void onResume();
}
