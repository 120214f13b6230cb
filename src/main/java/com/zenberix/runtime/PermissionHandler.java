/*
 * Base class for special-permission handlers, chosen by Builder from a map of permission name to
 * rationale message resource id. build makes an overlay handler if SYSTEM_ALERT_WINDOW is present,
 * otherwise a write-settings handler if WRITE_SETTINGS is present, otherwise an
 * AppSettingsPermissionHandler given the whole map, and then attaches the callback. Callers then
 * call request and route activity and permission results through the handle methods, which report
 * whether a result was consumed.
 */
package com.zenberix.runtime;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

public abstract class PermissionHandler {
    /**
     * Request codes that subclasses compare against in handleActivityResult; for example,
     * WriteSettingsPermissionRequest matches 102.
     */
    int requestCodeOverlay = 101;
    int requestCodeWriteSettings = 102;
    int requestCodeExtra = 103;

    public static class Builder {
        private Activity activity;
        private HashMap<String, Integer> permissions;
        private PermissionCallback callback;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setPermissions(HashMap<String, Integer> permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionHandler build() {
            PermissionHandler handler;
            // Only one handler is built: a map holding both SYSTEM_ALERT_WINDOW and WRITE_SETTINGS
            // yields just the overlay handler. setPermissions must be called first. A matched
            // key's value is unboxed to int, so it must not be null.
            if (permissions.containsKey(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                handler = new OverlayPermissionHandler(activity);
                handler.setMessage(permissions.get(Manifest.permission.SYSTEM_ALERT_WINDOW));
            } else if (permissions.containsKey(Manifest.permission.WRITE_SETTINGS)) {
                handler = new WriteSettingsPermissionRequest(activity);
                handler.setMessage(permissions.get(Manifest.permission.WRITE_SETTINGS));
            } else {
                handler = new AppSettingsPermissionHandler(activity, permissions);
            }
            handler.setCallback(callback);

            return handler;
        }
    }

    /**
     * Set the rationale message; does nothing by default
     */
    public void setMessage(int resId) {

    }

    /**
     * Request or show the dialog
     */
    public abstract void request();

    /**
     * Set callback
     */
    public abstract void setCallback(PermissionCallback callback);

    /**
     * Handle the onActivityResult
     * @return handled or not
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Default for handlers that start no activity for result.
        return false;
    }

    /**
     * Handle the onRequestResult
     * @return handled or not
     */
    public boolean handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    /**
     * Force dismiss
     */
    public abstract void dismiss();
}
