/*
 * Notified when the host activity pauses or resumes.
 */
package com.torrobex.sdk;

public interface ActivityStatusListener {
    void onActivityPause();

    void onActivityResume();
}
