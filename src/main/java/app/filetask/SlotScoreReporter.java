/*
 * Sends a slot score report as a form POST to the stat server URL from StatConfig. reportSlotScore
 * runs the upload on a new thread and passes the result to an optional callback on that thread,
 * not the caller's. The request carries a stored preference value, the slot, counters and
 * timestamps from AppSettings, the current time, the device locale and the caller's source list.
 */
package app.filetask;

import static app.filetask.SwipeLog.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dianxinos.DXStatService.stat.StatConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SlotScoreReporter {
    private static final String TAG = "DuSwipeSlotScoreReporter";
    /**
     * Passed to FormPostClient.post with the parameters; it is public and non-final, so changing
     * it affects every reporter.
     */
    public static String SEPARATOR = "=";

    private final Context context;
    private final FormPostClient httpClient;

    public SlotScoreReporter(Context context) {
        this.context = context.getApplicationContext();
        this.httpClient = new FormPostClient(context);
    }

    /**
     * Called once per report, with true only when the server answered HTTP 200.
     */
    public static interface ResultCallback {
        public void onResult(boolean success);
    }

    public void reportSlotScore(final String slot, final String slotSourceList, final ResultCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean ret = uploadSlotScore(slot, slotSourceList);

                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        }).start();
    }

    private String readTmPref(Context context) {
        SharedPreferences sp;
        // From Android N, getSharedPreferences throws SecurityException for MODE_WORLD_READABLE,
        // so newer devices open the same file in private mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sp = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
        } else {
            sp = context.getSharedPreferences("utils", Context.MODE_WORLD_READABLE);
        }
        // Returns an empty string when the key has never been written.
        return sp.getString("tm", "");
    }

    private final boolean uploadSlotScore(final String slot, final String slotSourceList) {
        boolean ret = false;
        debug(TAG, "start upload slot score ");
        
        StringBuilder uri = new StringBuilder();
        uri.append(StatConfig.getServerUrl(context));

        Locale locale = context.getResources().getConfiguration().locale;

        AppSettings settings = AppSettings.getInstance();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("t", readTmPref(context)));
        params.add(new BasicNameValuePair("c", slot));
        
        params.add(new BasicNameValuePair("it", String.valueOf(settings.getIt())));
        params.add(new BasicNameValuePair("ct", String.valueOf(System.currentTimeMillis())));
        params.add(new BasicNameValuePair("rt", String.valueOf(settings.getRt())));
        params.add(new BasicNameValuePair("st", String.valueOf(settings.getSt())));

        params.add(new BasicNameValuePair("l", locale.getLanguage()));
        params.add(new BasicNameValuePair("co", locale.getCountry()));
        params.add(new BasicNameValuePair("m", slotSourceList));
        params.add(new BasicNameValuePair("cts", String.valueOf(settings.getCts())));

        FormPostResponse response = httpClient.post(SEPARATOR, params, uri.toString());
        // A null response, or any code other than 200, leaves the result false.
        if (response!= null) {
            debug(TAG, "request reponse code:" + response.code);
            if (HttpsURLConnection.HTTP_OK == response.code) {
                ret = true;
            }
        }
        return ret;
    }
}
