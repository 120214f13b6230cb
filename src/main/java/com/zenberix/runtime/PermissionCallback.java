package com.zenberix.runtime;

/**
 * This is a permission request callback.
 */
public abstract class PermissionCallback {
    /**
     * An empty callback.
     */
    public static final PermissionCallback EMPTY = new PermissionCallback() {
        // OverlayPermissionHandler starts with this, so request() can report a result before
        // setCallback is called.
        @Override
        public void onResult(boolean result) {
        }
    };

    /**
     * On result.
     *
     * @param result the result
     */
    public abstract void onResult(boolean result);

    /**
     * On finished.
     */
    public void onFinished() {

    }
}
