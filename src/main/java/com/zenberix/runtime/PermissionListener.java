/*
 * Granted/denied callbacks for a PermissionRequest; EMPTY ignores both, and onAborted is an
 * optional no-op.
 */
package com.zenberix.runtime;

public abstract class PermissionListener {
    public static final PermissionListener EMPTY = new PermissionListener() {
        @Override
        public void onGranted() {
        }

        @Override
        public void onDenied() {
        }
    };

    /**
     * On granted.
     */
    public abstract void onGranted();

    /**
     * On denied.
     */
    public abstract void onDenied();

    public void onAborted() {

    }
}
