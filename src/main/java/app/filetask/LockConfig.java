package app.filetask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config that additionally carries the id of the lock it refers to.
 */
public class LockConfig extends BaseConfig {

    public String lockId;
    /**
     * How many times the scene may show to this user group; -1 for no limit.
     */
    public int maxCount = -1;

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        super.parseJson(jsonObject);
        // lock_id is optional. When it is absent, lockId keeps its previous value.
        if (jsonObject.has("lock_id")) {
            lockId = jsonObject.getString("lock_id");
        }
        maxCount = jsonObject.optInt("max_count", -1);
    }
}
