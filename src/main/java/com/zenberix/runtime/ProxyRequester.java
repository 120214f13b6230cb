/*
 * Requests the given permissions through PermissionProxyActivity and translates its
 * PermissionCallback into a PermissionListener. A finish without a result becomes onAborted, and a
 * result becomes onGranted or onDenied.
 */
package com.zenberix.runtime;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;

class ProxyRequester implements PermissionRequest {
    private Context context;
    private HashMap<String, Integer> permissions;

    public ProxyRequester(Context context, HashMap<String, Integer> permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    @Override
    public void request(final PermissionListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Runtime permissions do not exist before M, treat as granted.
            listener.onGranted();
            return;
        }
        // The callback is installed on the proxy activity class before the activity is started.
        PermissionProxyActivity.setCallback(new PermissionCallback() {
            @Override
            public void onFinished() {
                listener.onAborted();
            }

            @Override
            public void onResult(boolean isGranted) {
                if (isGranted) {
                    listener.onGranted();
                } else {
                    listener.onDenied();
                }
            }
        });
        Intent intent = new Intent(context, PermissionProxyActivity.class);
        // NEW_TASK lets a non-Activity context start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The HashMap travels as a Serializable extra.
        intent.putExtra("key_request_permissions", permissions);
        context.startActivity(intent);
    }
}
