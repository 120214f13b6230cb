/*
 * Translucent activity started by a request. It reads the permission map from the intent extra,
 * builds a PermissionHandler for it, and forwards activity and permission results to that handler.
 * The handler's single result goes to the static callback, and then the activity finishes.
 */
package com.zenberix.runtime;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

/**
 * The type Permission proxy activity.
 */
public class PermissionProxyActivity extends BaseActivity {
    /**
     * Static so the caller can set it before this activity exists; it holds one pending request at
     * a time.
     */
    private static PermissionCallback callback;
    /**
     * The Request permissions.
     */
    public HashMap<String, Integer> requestPermissions;

    private PermissionHandler handler;

    @Override
    public void finish() {
        super.finish();
        // Fades out on finish, matching the fade-in in onCreate.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Sets callback.
     */
    public static void setCallback(PermissionCallback cb) {
        callback = cb;
    }

    private void notifyCallback(boolean result) {
        if (callback != null) {
            callback.onResult(result);
            // Cleared so a later result cannot report twice.
            callback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (handler != null) {
            if (handler.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.fade_in, 0);
        super.onCreate(savedInstanceState);

        requestPermissions = (HashMap<String, Integer>) getIntent().getSerializableExtra("key_request_permissions");
        // An empty map finishes with no result; a null map goes on to the builder.
        if (requestPermissions != null && requestPermissions.size() <= 0) {
            callback = null;
            finish();
            return;
        }

        handler = PermissionHandler.Builder.create(this)
                .setPermissions(requestPermissions)
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onResult(boolean result) {
                        notifyCallback(result);
                        finish();
                    }
                }).build();
        handler.request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops the handler's callback so nothing reports after destruction.
            handler.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (handler != null) {
            if (handler.handleRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
