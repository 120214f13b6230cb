/*
 * Builds small JSON payloads and sends each through EditorFacade.reportEvent under one fixed key
 * per method. A null or empty type field is sent as NONE, and any exception, including one from a
 * facade that was never configured, is dropped so reporting never disturbs the caller.
 */
package app.filetask;

import android.text.TextUtils;

import org.json.JSONObject;

public class EditorEvents {
    public static void reportGpdEvent(String action, String hltype) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", action);
            // TextUtils.isEmpty covers both null and "", so reportGpdEvent("open", null) sends
            // hltype NONE.
            if (TextUtils.isEmpty(hltype)) {
                hltype = "NONE";
            }
            object.put("hltype", hltype);
            EditorFacade.reportEvent("je_gpd", object);
        } catch (Exception e) {
        }
    }

    public static void reportTmkEvent(String type, String action, String thtype) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("action", action);
            if (TextUtils.isEmpty(thtype)) {
                thtype = "NONE";
            }
            object.put("thtype", thtype);
            EditorFacade.reportEvent("je_tmk", object);
        } catch (Exception e) {
        }
    }

    public static void reportHmkEvent(String type, String action, String hltype) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("action", action);
            if (TextUtils.isEmpty(hltype)) {
                hltype = "NONE";
            }
            object.put("hltype", hltype);
            EditorFacade.reportEvent("je_hmk", object);
        } catch (Exception e) {
        }
    }
}
