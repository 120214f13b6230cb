/*
 * Static helpers for the trending code: assembling query parameters for the request URL, looking
 * up the host app's package name, version and label, preparing the commercial icon, reading a
 * response stream into a string, the user agent, optional server redirection and a connectivity
 * check. Package name, app version and the .tsrc value are cached in static fields on first use,
 * and later calls in the process return the cached value whatever context or key they pass.
 */
package com.yahoo.search.android.trending.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.yahoo.search.android.trending.R;
import com.yahoo.search.android.trending.settings.TrendingViewSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils {

    private static final String TAG = "Utils";

    protected static final String TSRC_PREFIX = "native_";
    protected static final String TSRC_SUFFIX = "_android";

    public static final String SEARCH_ENTRY_POINT_ORIGIN = "wrapperdroid";

    private final static int ICON_PADDING = 5;
    private static String mPackageName = null;
    protected static String tsrc;
    private static String mAppVersion = null;

    public static void addCommercialIcon(TextView textView, Context context, TrendingViewSettings trendingViewSettings) {
        // Padding is set before the drawable; the icon goes in the right slot, sized by
        // getCommercialDrawable from the settings.
        textView.setCompoundDrawablePadding(ICON_PADDING);
        textView.setCompoundDrawables(null, null , getCommercialDrawable(context, trendingViewSettings) ,null);
    }

    public static Uri.Builder appendExtraParameters(Context context, Uri.Builder urlBuilder, TrendingViewSettings settings) {
        // A null builder is returned as is. Parameters are appended, not replaced, so calling this
        // twice on one builder repeats them; the app id is sent under two keys, and "type" is
        // added only for a non-null, non-empty tag.
        if (urlBuilder != null) {
            String appId = settings.getAppId();
            urlBuilder.appendQueryParameter("appid", appId);
            urlBuilder.appendQueryParameter("hspart", appId);
            urlBuilder.appendQueryParameter("hsimp", "yhsm-std");
            urlBuilder.appendQueryParameter("hsimp", "SB1.0");
            urlBuilder.appendQueryParameter("device", "smartphone");
            urlBuilder.appendQueryParameter("storeid", getAppPackageName(context));
            urlBuilder.appendQueryParameter("storeidver", getAppVersion(context));
            String typeTag = settings.getTypeTag();
            if(typeTag != null && !typeTag.isEmpty()) {
                urlBuilder.appendQueryParameter("type", typeTag);
            }
            // For app id "MyApp" this gives "native_myapp_android", lowercased after joining
            // prefix, key and suffix.
            String tsrc = getTsrc(appId);
            if (tsrc != null) {
                urlBuilder.appendQueryParameter(".tsrc", tsrc);
            }
        }
        return urlBuilder;
    }

    public static String getActivityName(Context context) {
        String activityName = "";
        // Contexts that are not an Activity, such as the Application, yield an empty string.
        if (context instanceof Activity) {
            activityName = ((Activity)context).getLocalClassName();
        }
        return activityName;
    }

    /**
     * Cached after the first successful lookup; if getPackageName throws, the error is logged,
     * null is returned and the next call tries again.
     */
    public static String getAppPackageName(Context context) {
        try {
            if (mPackageName == null) {
                mPackageName = context.getPackageName();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exeception retreiving app package name");
        }
        return mPackageName;
    }

    /**
     * Read once from PackageManager and cached; an unknown package falls back to "0.0.0", which is
     * cached as well.
     */
    public static String getAppVersion(Context context) {
        if (mAppVersion == null) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                    getAppPackageName(context), 0);
                mAppVersion = info.versionName;
            } catch (NameNotFoundException e) {
                mAppVersion = "0.0.0";
            }
        }
        return mAppVersion;
    }

    /**
     * Any failure, including a label that is not a String and fails the cast, is logged and
     * returns an empty string.
     */
    public static String getApplabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
            Log.e(TAG, "Exeception retreiving app label");
            return "";
        }
    }

    public static Drawable getCommercialDrawable(Context context, TrendingViewSettings settings) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ysbsdk_commercial_icon);
        // setCompoundDrawables draws only within explicit bounds, so the width and height from the
        // settings must be set here.
        drawable.setBounds(0, 0, settings.getCommercialIconWidth(), settings.getCommercialIconHeight());
        return drawable;
    }

    /**
     * readLine strips line endings, so every line gets a trailing newline, including the last:
     * "a\r\nb" becomes "a\nb\n". The platform default charset is used, and closing the reader also
     * closes the passed stream.
     */
    public static String getStringResponse(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = buffer.readLine()) != null) {
            sb.append(line + "\n");
        }
        buffer.close();
        return sb.toString();
    }

    /**
     * After the first call sets tsrc, later calls return it even for a different key.
     */
    public static String getTsrc(String key) {
        if(tsrc != null)
            return tsrc;
        tsrc = TSRC_PREFIX + key + TSRC_SUFFIX;
        tsrc = tsrc.toLowerCase();
        return tsrc;
    }

    public static String getUserAgent() {
        // Returns the JVM's http.agent property, or an empty string when it is unset.
        String systemUa = System.getProperty("http.agent");
        if (systemUa == null) {
            systemUa = "";
        }
        StringBuffer sb = new StringBuffer("");
        sb.append(systemUa);
        return sb.toString();
    }

    /**
     * The setting "trending.server" (a system property such as "http://127.0.0.1:8080") points the
     * trending and beacon URLs at another server, keeping their paths; unset keeps the URL.
     */
    public static String atServer(String url) {
        String server = System.getProperty("trending.server");
        return server == null ? url : server + url.replaceFirst("^https?://[^/]+", "");
    }

    /**
     * False when there is no active network or it is not connected; getActiveNetworkInfo needs the
     * network-state permission.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
