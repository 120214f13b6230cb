/*
 * Requests runtime permissions. Below Android M it reports granted at once. Otherwise it keeps
 * only the missing permissions and, if any remain, starts PermissionProxyActivity with them and
 * passes its boolean result on to the listener. The callback is stored statically before the
 * activity starts, so a second request made before the first finishes replaces it.
 */
package com.zenberix.runtime;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

class DefaultPermissionRequest implements PermissionRequest {
    private HashMap<String, Integer> permissions;
    private Context context;
    private HashMap<String, Integer> missingPermissions;

    public DefaultPermissionRequest(Context context, HashMap<String, Integer> permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    /**
     * Checks each key on its own, so the result keeps only the missing permissions with their
     * message ids; an empty input gives an empty map.
     */
    private static HashMap<String, Integer> filterUngranted(Context context, HashMap<String, Integer> permissions) {
        HashMap<String, Integer> ungranted = new HashMap<>();

        for (Map.Entry<String, Integer> entry : permissions.entrySet()) {
            if (!PermissionUtils.hasPermissions(context, new String[]{entry.getKey()})) {
                ungranted.put(entry.getKey(), entry.getValue());
            }
        }

        return ungranted;
    }

    @Override
    public void request(final PermissionListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onGranted();
            return;
        }

        missingPermissions = filterUngranted(context, permissions);

        if (missingPermissions.size() > 0) {
            PermissionProxyActivity.setCallback(new PermissionCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        listener.onGranted();
                    } else {
                        listener.onDenied();
                    }
                }
            });
            Intent intent = new Intent(context, PermissionProxyActivity.class);
            intent.putExtra("key_request_permissions", missingPermissions);
            // NEW_TASK lets a context that is not an activity start the proxy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            listener.onGranted();
        }
    }
}
