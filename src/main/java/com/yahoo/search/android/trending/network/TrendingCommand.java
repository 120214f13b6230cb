/*
 * Fetches trending terms on whichever thread runs it: builds the request URL from the settings,
 * opens an HTTP connection, and reports through the callback. A 200 response is read into a
 * string, parsed by JsonResultParser and passed to onResponseReady. A 404, any other status, a
 * JSON parse failure or any other exception goes to onResponseError with an error code and
 * message. The connection is disconnected in the finally block whether or not the request
 * succeeded.
 */
package com.yahoo.search.android.trending.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.yahoo.search.android.trending.BuildConfig;
import com.yahoo.search.android.trending.Constants;
import com.yahoo.search.android.trending.model.SearchResponseData;
import com.yahoo.search.android.trending.settings.TrendingViewSettings;
import com.yahoo.search.android.trending.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public class TrendingCommand implements Runnable {

    private final static String TAG = "TrendingCommand";

    private Context mContext;
    private final NetworkResponseCallback mResponseCallback;
    private final TrendingViewSettings mTrendingViewSettings;

    public TrendingCommand(TrendingViewSettings settings, Context context, NetworkResponseCallback trendingCommandCallback) {
        this.mTrendingViewSettings = settings;
        this.mContext = context;
        this.mResponseCallback = trendingCommandCallback;
    }

    /**
     * The base endpoint goes through Utils.atServer, so the trending.server system property can
     * swap the host while keeping the path. The category is appended first, then
     * Utils.appendExtraParameters adds the app, device and store parameters and the optional type
     * and .tsrc ones.
     */
    private Uri buildUrl() {
        String searchEndPoint = "https://syndication.site.yahoo.net/sapps/api/v1";
        Uri.Builder builder = Uri.parse(Utils.atServer(searchEndPoint)).buildUpon();
        builder.appendQueryParameter("category", mTrendingViewSettings.getCategory());
        return Utils.appendExtraParameters(mContext, builder, mTrendingViewSettings).build();
    }

    @Override
    public void run() {
        // Lowers the priority of the thread running this Runnable so network work yields to the UI
        // thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        HttpURLConnection connection = null;
        try {
            URL url = new URL(buildUrl().toString());
            if(BuildConfig.DEBUG_MODE) Log.d(TAG, "TN url - " + url);
            connection = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the request and blocks until headers arrive; an IOException
            // here falls to the generic catch and is reported as NETWORK_ERROR.
            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    SearchResponseData responseData = JsonResultParser.parseTrendingData(Utils.getStringResponse(connection.getInputStream()));
                    mResponseCallback.onResponseReady(responseData);
                    break;

                case HttpURLConnection.HTTP_NOT_FOUND:
                    mResponseCallback.onResponseError(Constants.ErrorCode.NETWORK_ERROR, "404 from Trending Endpoint");
                    break;

                default:
                    mResponseCallback.onResponseError(Constants.ErrorCode.NETWORK_ERROR, "Unhandled response code - " +  connection.getResponseCode());
                    break;
            }
        } catch(JSONException e) {
            mResponseCallback.onResponseError(Constants.ErrorCode.JSON_ERROR, "Exception parsing JSON");
        } catch(Exception e) {
            mResponseCallback.onResponseError(Constants.ErrorCode.NETWORK_ERROR, "Error connecting to server. Please try later.");
            Log.e(TAG, "Trending command Exception - ");
         } finally {
            // connection is still null if building the URL or opening the connection threw, hence
            // the check.
            if(connection != null)
                connection.disconnect();
        }
    }

}
