/*
 * Extends the lock config with a parsed list of items and reads the permission flags from the
 * first PermissionItem in that list, returning false when there is none.
 */
package app.filetask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionLockConfig extends LockConfig {

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        super.parseJson(jsonObject);
        // Parsed after the base fields, into the inherited items list.
        ConfigItem.parseItems(jsonObject, items);
    }

    public boolean isEnabled() {
        // Only the first PermissionItem counts; later ones are never consulted.
        for (ConfigItem item : (List<ConfigItem>) (List) items) {
            if (item instanceof PermissionItem) {
                PermissionItem permissionItem = (PermissionItem) item;
                return permissionItem.isEnabled();
            }
        }
        return false;
    }

    public boolean isPermitted() {
        for (ConfigItem item : (List<ConfigItem>) (List) items) {
            if (item instanceof PermissionItem) {
                PermissionItem permissionItem = (PermissionItem) item;
                return permissionItem.isPermitted();
            }
        }
        return false;
    }

}
