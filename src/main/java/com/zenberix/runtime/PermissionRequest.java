package com.zenberix.runtime;

import android.content.Context;

import java.util.HashMap;

/**
 * A request for a set of permissions.
 */
public interface PermissionRequest {
    /**
     * This a builder to create a PermissionRequest.
     */
    class RequestBuilder {
        private Context context;
        private HashMap<String, Integer> permissions = new HashMap<>();
        /**
         * The first permission added fixes whether this is a special or a runtime request.
         */
        private boolean special = false;
        private boolean first = true;

        private RequestBuilder(Context context) {
            this.context = context;
        }

        /**
         * Create request builder.
         *
         * @param context the context
         * @return the request builder
         */
        public static RequestBuilder create(Context context) {
            return new RequestBuilder(context);
        }

        /**
         * Add permission that don't need a permission tip.
         *
         * @param checkPermission the check permission
         * @return the request builder
         */
        public RequestBuilder addPermission(String checkPermission) {
            return addPermission(checkPermission, 0);
        }

        /**
         * Add permission that need a permission tip.
         *
         * @param checkPermission the check permission
         * @param permissionMsg   the permission msg
         * @return the request builder
         */
        public RequestBuilder addPermission(String checkPermission, int permissionMsg) {
            if (first) {
                special = PermissionUtils.isSpecialPermission(checkPermission);
                first = false;
            }
            // Mixing special and ordinary permissions throws, because each kind goes to a
            // different requester.
            if (special != PermissionUtils.isSpecialPermission(checkPermission)) {
                throw new IllegalStateException("Different permission types be added");
            }
            // Ordinary permissions need a non-zero message resource id, so addPermission(p) with a
            // runtime permission throws; a zero id is allowed only for special ones.
            if (!special && permissionMsg == 0) {
                throw new IllegalStateException("Dangerous permission, String resource ID #0x0");
            }
            permissions.put(checkPermission, permissionMsg);
            return this;
        }

        /**
         * Gets permission request.
         *
         * @return the permission request
         */
        public PermissionRequest build() {
            if (permissions == null) {
                throw new IllegalStateException("Request Permissions is null , please call setPermissions to set.");
            }

            // An empty builder is not special and yields a DefaultPermissionRequest, which reports
            // granted at once.
            if (special) {
                return new ProxyRequester(context, permissions);
            }
            return new DefaultPermissionRequest(context, permissions);
        }

        /**
         * Request.
         *
         * @param l the l
         */
        public void request(final PermissionListener l) {
            // Builds a new requester on every call.
            build().request(l);
        }
    }

    /**
     * The action when request permissions.
     *
     * @param l the callback
     */
    void request(PermissionListener l);
}
