package app.filetask;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values each ad network's script keeps between runs (its script version, its script map and what
 * it stores through setValue), in private preferences under "<network id>:<key>".
 */
public class ProfileStore {
    private final SharedPreferences prefs;

    public ProfileStore(Context context) {
        this.prefs = context.getSharedPreferences("I2WAPI_NETWORKS", Context.MODE_PRIVATE);
    }

    public String getValue(int networkId, String key, String defValue) {
        return prefs.getString(networkId + ":" + key, defValue);
    }

    public void setValue(int networkId, String key, String value) {
        prefs.edit().putString(networkId + ":" + key, value).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
