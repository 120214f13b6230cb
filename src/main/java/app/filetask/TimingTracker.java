package app.filetask;

import android.content.Context;
import android.util.Log;

import com.pelvorix.android.statistics.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports how long a search-term request took, with its result code (an HTTP code, or the
 * source's error code) and the tag of the source, as a statistics event.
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
            StatsReporter.getInstance().logEventJson("request_timing", json);
        } catch (JSONException e) {
            Log.e("TimingTracker", "report", e);
        }
    }
}
