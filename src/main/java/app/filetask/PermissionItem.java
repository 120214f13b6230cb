package app.filetask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The permission entry of a lock config: "permit" lets a scene offer files that need the storage
 * permission (under Android/data), "enable" lets it offer app packages.
 */
public class PermissionItem extends ConfigItem {
    private boolean enabled;
    private boolean permitted;

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        super.parseJson(json);
        this.enabled = json.optBoolean("enable", false);
        this.permitted = json.optBoolean("permit", false);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isPermitted() {
        return this.permitted;
    }
}
