package com.yahoo.search.android.trending.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.yahoo.search.android.trending.BuildConfig;
import com.yahoo.search.android.trending.Constants;
import com.yahoo.search.android.trending.settings.TrendingViewSettings;
import com.yahoo.search.android.trending.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class InstrumentationCommand implements Runnable {
    private final String TAG = "InstrumentationCommand";
    private final String mEventName;
    private final Context mContext;
    private final TrendingViewSettings mSettings;
    private String mErrorMessage;
    private int mPosition;
    private String mQuery;

    public InstrumentationCommand(Context context, String eventName, TrendingViewSettings settings) {
        mContext = context;
        mEventName = eventName;
        mSettings = settings;
    }

    private Uri buildUri() {
        // Key and value are separated by ETX (\u0003), pairs by EOT (\u0004)
        String pvsrp_v = "_sn" + '\u0003' + Utils.getActivityName(mContext) + '\u0004'
                + "pn" + '\u0003' + Utils.getAppPackageName(mContext) + '\u0004'
                + "_an" + '\u0003' + Utils.getApplabel(mContext) + '\u0004'
                + "_av" + '\u0003' + Utils.getAppVersion(mContext);
        String pvslk = "";

        Uri.Builder builder = Uri.parse(Utils.atServer(getBeaconEndpoint())).buildUpon();

        builder.appendQueryParameter("s", Constants.Instrumentation.SPACE_ID);
        builder.appendQueryParameter("t",
                String.valueOf(System.currentTimeMillis()));

        builder.appendQueryParameter("_ex", "1");
        builder.appendQueryParameter("_ts",
                String.valueOf(System.currentTimeMillis() / 1000));
        builder.appendQueryParameter("_ms",
                String.valueOf(System.currentTimeMillis()));
        builder.appendQueryParameter("_os", "Android");
        builder.appendQueryParameter("_osv", Build.VERSION.RELEASE);
        String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        builder.appendQueryParameter("_andid", android_id);
        builder.appendQueryParameter("sdk_name", "native_search_buzz_sdk");
        builder.appendQueryParameter("sdk_ver", Constants.SDK_VERSION);

        builder.appendQueryParameter("appId", mSettings.getAppId());

        String typeTag = mSettings.getTypeTag();
        if (typeTag != null && !typeTag.isEmpty()) {
            builder.appendQueryParameter("type_tag", typeTag);
        }

        builder.appendQueryParameter("usergenf", "1");

        if (mEventName == Constants.Instrumentation.PV_EVENT) { /******
                                                                  * Logging the PV
                                                                  * event
                                                                  ******/
            builder.appendQueryParameter("_P", pvsrp_v);
        } else if (mEventName == Constants.Instrumentation.CLICK_EVENT && mQuery != null) { /******
                                                                                             * Logging
                                                                                             * the
                                                                                             * Click
                                                                                             * event
                                                                                             ******/
            pvslk = "slk" + '\u0003' + mQuery + '\u0004' + "_p"
                    + '\u0003' + mPosition;
            pvsrp_v += "" + '\u0004' + "query" + '\u0003' + mQuery;
            builder.appendQueryParameter("_K", pvsrp_v);
            builder.appendQueryParameter("_C", pvslk);
            builder.appendQueryParameter("outcm", mEventName);
        } else if (mEventName == Constants.Instrumentation.NW_ERROR_EVENT) {
            builder.appendQueryParameter("_P", pvsrp_v);
            builder.appendQueryParameter("outcm", mEventName);
            builder.appendQueryParameter("error_msg", mErrorMessage);
        }
        return builder.build();
    }

    private String getBeaconEndpoint() {
        String result = Constants.Instrumentation.PV_BEACON_ENDPOINT;

        if (mEventName.equals(Constants.Instrumentation.CLICK_EVENT)) {
            result = Constants.Instrumentation.CLICK_BEACON_ENDPOINT;
        } else if (mEventName.equals(Constants.Instrumentation.NW_ERROR_EVENT)) {
            return Constants.Instrumentation.NON_PV_BEACON_ENDPOINT;
        }

        return result;
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            URL url = new URL(buildUri().toString());
            if (BuildConfig.DEBUG_MODE) {
                Log.d(TAG, "Instrumentation url - " + url);
            }

            if (!Utils.isNetworkAvailable(mContext)) {
                if (BuildConfig.DEBUG_MODE) {
                    Log.d(TAG, "No N/W so no Beaconing  " + url);
                }
                return;
            }
            urlConnection = (HttpURLConnection) url.openConnection();
            switch (urlConnection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    if (BuildConfig.DEBUG_MODE) {
                        Log.d(TAG, "Beacon successfully fired " + url);
                    }

                    break;
                default:
                    if (BuildConfig.DEBUG_MODE) {
                        Log.d(TAG, "Beaconing failed " + url);
                    }
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Beaconing failed ");
        } catch (IOException e) {
            Log.e(TAG, "Beaconing failed ");
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setQuery(String query) {
        mQuery = query;
    }
}
