/*
 * Fetches a list of hot words over HTTP on a background thread, filters and saves them, and hands
 * them to the listener as TextViews. load() starts a HotwordsFetchTask unless the device is
 * offline or a fetch is already running. The task parses the response and calls fetchCallback,
 * which removes duplicates, rejects lists with fewer than 7 distinct entries, saves the rest
 * through SearchSettings and answers with createViews(). The loading flag blocks overlapping
 * fetches, and both methods of fetchCallback clear it. The listener and the view creation both run
 * on the fetch thread, not on the caller's.
 */
package app.filetask;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotwordsController extends SearchController {

    /**
     * Read once at class load from the swipe.hotwords.url system property; setEnvironment may
     * overwrite it, and load() passes whatever value it holds at that moment to the task.
     */
    private static String baseUrl = System.getProperty("swipe.hotwords.url", "=");
    /**
     * createViews() replaces this with whatever SearchSettings.loadHotwords returns, so clear()
     * empties only that latest in-memory copy and the saved words stay.
     */
    private List<String> hotwords = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set in load() and cleared by fetchCallback; while it is true, further load() calls return
     * without doing anything.
     */
    private boolean loading = false;
	/**
	 * Shared by all instances: the elapsedRealtime of the most recent fetch start, written on the
	 * fetch thread.
	 */
	public static long lastRequestTime = 0;

    /**
     * onError receives an HTTP status, or -1 for a network or parse failure, from the task, and
     * 1001 from fetchCallback for too few words.
     */
    public interface HotwordsCallback{
        void onSuccess(List<String> hotwords);
        void onError(int errorCode);
    }

    /**
     * Makes one request to url and reports the outcome to callback: onSuccess with the non-empty
     * words, or onError.
     */
    protected static class HotwordsFetchTask implements Runnable{

	    private String url;
	    private HotwordsCallback callback;
        private Context context;
        private String tag;
	    /**
	     * Cleared before parsing and passed itself to onSuccess, not as a copy.
	     */
	    private List<String> hotwords = new ArrayList<String>();
	    private long startTime;

        public HotwordsFetchTask(Context context, String typeTag,String url, HotwordsCallback callback){
            this.context = context;
            this.tag = typeTag;
	        this.url = url;
	        this.callback = callback;
        }

        /**
         * Elapsed time is measured from the start of this task's own request.
         */
        private void reportTiming(int responseCode){
            TimingTracker tracker = TimingTracker.getInstance(this.context);
            // elapsedRealtime keeps counting through wall-clock changes and deep sleep.
            long requestTime = SystemClock.elapsedRealtime() - this.startTime;
            tracker.report(responseCode, requestTime, this.tag);
        }

	    @Override
	    public void run() {
            HttpURLConnection connection = null;
            try{
                this.startTime = SystemClock.elapsedRealtime();
                lastRequestTime = this.startTime;
                URL urlObj = new URL(this.url);
                connection = (HttpURLConnection)urlObj.openConnection();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // A 200 response is timed before the body is read, so a read failure
                    // afterwards is reported a second time, as -1.
                    this.reportTiming(responseCode);
                    String responseData = NetUtils.readStream(connection);
                    SilentLog.logInfo("DuHotwordsManager","buzz response :" + responseData);

                    try{
	                    JSONObject rootJson = new JSONObject(responseData);
	                    JSONObject rspJson = rootJson.getJSONObject("response");
	                    JSONObject datasJson = rspJson.getJSONObject("datas");

	                    // Expected shape is {"response":{"datas":{"hotWords":[...]}}}; a missing
	                    // level throws JSONException.
	                    JSONArray hotWordsJson = datasJson.getJSONArray("hotWords");
	                    this.hotwords.clear();
                        int size = hotWordsJson.length();
                        if (size > 0) {
                            for (int i = 0; i < size; i++) {
                                String word = hotWordsJson.getString(i);
                                // Empty strings are skipped, so an array holding only empty
                                // strings gives an empty list that still reaches onSuccess.
                                if (!TextUtils.isEmpty(word)) {
                                    hotwords.add(word);
                                }
                            }
                        }

	                    this.callback.onSuccess(this.hotwords);
                    }catch (JSONException ex){
                        // a malformed response is reported as an error
                        this.callback.onError(-1);
                    }

                } else {
                    SilentLog.logInfo("DuHotwordsManager","error code : " + responseCode);
                    this.callback.onError(responseCode);
                    this.reportTiming(responseCode);
                }
            }catch (IOException ex){
                // A network failure reports -1 as the timing code and as the error code.
                this.reportTiming(-1);
                this.callback.onError(-1);
            } finally {
                // Runs on every path, after the callback has already been called.
                if (connection != null) {
                    connection.disconnect();
                }
            }

	    }
    }

    private HotwordsCallback fetchCallback = new HotwordsCallback() {
        @Override
        public void onSuccess(List<String> hotwords) {
            loading = false;
            // Keeps first occurrences in order: [a, b, a, c] becomes [a, b, c]. Because of
            // contains(), the work grows with the square of the list length.
            List<String> nonDuplicateHotwords = dedupe(hotwords);

            // Fewer than 7 distinct words is reported as error 1001, and the saved list is left as
            // it was; for example, 10 words with 4 repeats give 6 and fail.
            if (nonDuplicateHotwords.size() < 7) {
                callback.onError(1001);
            }  else {
                // Clearing and then saving replaces the stored list. createViews() then reads it
                // back, so the views show what was saved rather than the raw response.
                SearchSettings.clearHotwords(context);
                SearchSettings.saveHotwords(context, nonDuplicateHotwords);
                callback.onSuccess(createViews());
            }
        }

        @Override
        public void onError(int errorCode) {
            loading = false;
            callback.onError(errorCode);
        }

        private List<String> dedupe(List<String> list) {
            List<String> ret = new ArrayList<String>();
            for (String word : list) {
                if (!ret.contains(word)) {
                    ret.add(word);
                }
            }

            return ret;
        }
    };

    public HotwordsController(Context context, String typeTag) {
        super(context, typeTag);
    }
    /**
     * Only "prod", "dev" and "test" change the endpoint; any other value, including null, leaves
     * the current one in place.
     */
    public static void setEnvironment(String env){
        if ("prod".equals(env)){
            baseUrl = "=";
        } else if("dev".equals(env) || "test".equals(env)) {
            baseUrl = "=";
        } else {
            return;
        }
    }

    @Override
    public void load() {
        // Being offline or already loading returns silently, so the listener gets no onError in
        // these cases.
        if (!NetUtils.isNetworkConnected(context)) { return; }

        if (loading) { return; }

        loading = true;
        // Timing reports for this controller carry the prefix Myself_ followed by typeTag.
        HotwordsFetchTask task = new HotwordsFetchTask(context,"Myself_" + typeTag,baseUrl, fetchCallback);
        new Thread(task).start();
    }

    @Override
    public List<TextView> createViews() {
        // Reloads from SearchSettings on each call and makes one TextView per word, in stored
        // order, setting only its text.
        hotwords = SearchSettings.loadHotwords(context);
        ArrayList<TextView> views = new ArrayList<TextView>();
        for (String word : hotwords) {
            TextView view = new TextView(context);
            view.setText(word);
            views.add(view);
        }
        return views;
    }

    @Override
    public int getCount() {
        // Loads the stored list twice, once for the null check and once for the size.
        if(SearchSettings.loadHotwords(context)!=null) {
            return SearchSettings.loadHotwords(context).size();
        }else{
            return 0;
        }
    }

    @Override
    public void clear() {
        hotwords.clear();
    }

    @Override
    public void reset() {
        clear();
    }

}
