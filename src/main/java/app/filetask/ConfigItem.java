package app.filetask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One entry of a config's "items" list, named by its "type".
 */
public class ConfigItem {
    public String type;

    protected void parseJson(JSONObject json) throws JSONException {
        this.type = json.optString("type", null);
    }

    /**
     * Adds the config's "items" to items, in order: a "permission" entry as a PermissionItem, any
     * other as a plain ConfigItem.
     */
    public static void parseItems(JSONObject json, List<Object> items) throws JSONException {
        JSONArray array = json.optJSONArray("items");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ConfigItem item = "permission".equals(object.optString("type")) ? new PermissionItem() : new ConfigItem();
            item.parseJson(object);
            items.add(item);
        }
    }
}
