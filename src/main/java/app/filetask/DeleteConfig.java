package app.filetask;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteConfig extends BaseConfig {
    public boolean deleteEnabled;
    public boolean rateEnabled;
    public int deleteTimes;
    public String version;

    @Override
    public void parseJson(JSONObject object) throws JSONException {
        super.parseJson(object);
        // A null object leaves the fields at false, 0 and null. Missing keys fall back to "0", 2
        // and true (both flags).
        if (object != null) {
            this.version = object.optString("version", "0");
            this.deleteTimes = object.optInt("delete_times", 2);
            this.deleteEnabled = object.optBoolean("delete_enable", true);
            this.rateEnabled = object.optBoolean("rate_enable", true);
        }
    }
}
