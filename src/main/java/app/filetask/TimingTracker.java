package app.filetask;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports how long a search-term request took, with its result code (an HTTP code, or the
 * source's error code) and the tag of the source, to the log.
 */
public class TimingTracker {

    private static TimingTracker instance = null;

    private TimingTracker() {
    }

    public static synchronized TimingTracker getInstance(Context context) {
        if (instance == null) {
            instance = new TimingTracker();
        }
        return instance;
    }

    public void report(int code, long time, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("tag", tag);
            json.put("code", code);
            json.put("time", time);
            Log.i("TimingTracker", json.toString());
        } catch (JSONException e) {
            Log.e("TimingTracker", "report", e);
        }
    }
}
