// Stand-in for the permission-manager app's service (another app, served by no registry), bound by
// its action "ESPermMgrService". It answers with the permissions a package requests and whether
// they are granted, as the package manager reports them; it has not the system rights that the
// real service has, so grant and revoke change nothing.
package com.pelvorix.android.permmgrservice.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import app.filetask.PermMgrService;

public class ESPermMgrService extends Service {

    private final PermMgrService.Stub binder = new PermMgrService.Stub() {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean setEnabled(boolean isEnabled) {
            return false;
        }

        @Override
        public int getState() {
            return OP_STATE_ENABLED;
        }

        @Override
        public boolean isServiceReady() {
            return true;
        }

        /**
         * {"perms": [{"key", "permission", "name", "disable": 0 granted, 1 not}]} for the
         * package's requested permissions.
         */
        @Override
        public String query(String packageName, String what) {
            JSONArray perms = new JSONArray();
            try {
                PackageManager pm = getPackageManager();
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                String[] requested = info.requestedPermissions == null ? new String[0] : info.requestedPermissions;
                for (int i = 0; i < requested.length; i++) {
                    boolean granted = info.requestedPermissionsFlags != null
                            && (info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
                    CharSequence label;
                    try {
                        label = pm.getPermissionInfo(requested[i], 0).loadLabel(pm);
                    } catch (PackageManager.NameNotFoundException e) {
                        label = requested[i];
                    }
                    perms.put(new JSONObject().put("key", requested[i]).put("permission", requested[i])
                            .put("name", label).put("disable", granted ? 0 : 1));
                }
                return new JSONObject().put("perms", perms).toString();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void grant(String packageName, String permission) {
        }

        @Override
        public void revoke(String packageName, String permission) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }
}
