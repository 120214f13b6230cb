package app.filetask;

import org.json.JSONObject;

/**
 * One ad network of the ad source config: its id, its kind ("ADLIST" serves a fixed ad list,
 * "DYNAMIC" asks its script for units, "SCRIPT" runs a script over the units the config lists),
 * where its script is and when it last changed, and its own properties for the script.
 * JSON: {"id": 1, "type": "SCRIPT", "url": ..., "updated_time": 3, "provider": {...}}.
 */
public class AdNetwork {
    public int id;
    public String type;
    public String url;
    public long updatedTime;
    public JSONObject provider;

    public static AdNetwork parse(JSONObject json) throws Exception {
        AdNetwork network = new AdNetwork();
        network.id = json.getInt("id");
        network.type = json.getString("type").toUpperCase();
        network.url = json.optString("url", null);
        network.updatedTime = json.optLong("updated_time", 0);
        network.provider = json.optJSONObject("provider") != null ? json.getJSONObject("provider") : new JSONObject();
        return network;
    }

    public boolean isDynamic() {
        return "DYNAMIC".equals(type);
    }

    /**
     * Every network but an ad list runs a script.
     */
    public boolean isScriptBased() {
        return !"ADLIST".equals(type);
    }
}
