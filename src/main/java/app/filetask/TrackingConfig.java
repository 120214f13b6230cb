/*
 * Wraps a tracking configuration JSON string together with its parsed object and its optional
 * "ce_macro_mapping" section. Every lookup returns null once clear has run.
 */
package app.filetask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingConfig
{

    public TrackingConfig()
    {
    }

    public static TrackingConfig parse(String value) throws JSONException
    {
        TrackingConfig tc = null;
        // Null input gives a null result rather than an empty config. Malformed text throws
        // JSONException.
        if (value != null)
        {
            tc = new TrackingConfig();
            // The raw text is kept so toString returns the input exactly as given.
            tc.json = new JSONObject(tc.rawJson = value);
            tc.macroMapping = tc.json.optJSONObject("ce_macro_mapping");
        }
        return tc;
    }

    public JSONObject getMacroMapping()
    {
        return macroMapping;
    }

    public void clear()
    {
        rawJson = null;
        json = null;
        macroMapping = null;
    }

    public boolean hasKey(String value)
    {
        if (json != null && json.has(value))
            return true;
        else
            return false;
    }

    public String getString(String value)
    {
        // A null result means no config is loaded. An absent key in a loaded config gives the
        // empty string instead, because optString falls back to it.
        return json == null ? null : json.optString(value);
    }

    public JSONArray getArray(String value)
    {
        return json == null ? null : json.optJSONArray(value);
    }

    @Override
    public String toString()
    {
        return rawJson != null ? rawJson : "";
    }

    private String rawJson;
    private JSONObject json;
    private JSONObject macroMapping;
}
