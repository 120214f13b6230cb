/*
 * Fetches trending search terms through a TrendingView and keeps them as a shared list of
 * TextViews. load() builds settings from the app id, the term count and the icon size, then calls
 * initialize. trendingListener then either replaces views, stamps lastFillTime and passes the list
 * to callback, or forwards the error. Both outcomes clear loading and report the time elapsed
 * since requestStartTime. A load is skipped while one is pending, or while non-empty results are
 * less than 30 minutes old.
 */
package app.filetask;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.TextView;

import com.yahoo.search.android.trending.settings.TrendingViewSettings;
import com.yahoo.search.android.trending.view.ITrendingViewListener;
import com.yahoo.search.android.trending.view.TrendingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchBuzzController extends SearchController{

    /**
     * Handler for filling the trending view and handling the
     * errors that occur
     */
    private ITrendingViewListener trendingListener = new ITrendingViewListener() {

        @Override
        public void onTrendingViewError(int errorCode, String message) {
            // The error reaches callback before loading is cleared, so a load() called from inside
            // onError is still ignored.
            callback.onError(errorCode);
            loading = false;

            SilentLog.logInfo("SearchBuzzController", "error: " + message);
            TimingTracker tracker = TimingTracker.getInstance(context);
            long requestTime = SystemClock.elapsedRealtime() - requestStartTime;
            tracker.report(errorCode, requestTime, "Yahoo_" + typeTag);
        }

        @Override
        public void onTrendingViewReady(final ArrayList<TextView> terms) {
            loading = false;

            // Old terms are dropped so that views holds only this batch.
            if (views.size() > 0) {
                clear();
            }

            SilentLog.logInfo("SearchBuzzController", "SearchBuzz onTrendingViewReady()");

            synchronized (views) {
                views.addAll(terms);
            }
            lastFillTime = System.currentTimeMillis();

            // callback receives the live views list, so a later clear() or refill changes what the
            // caller holds.
            callback.onSuccess(views);

            TimingTracker tracker = TimingTracker.getInstance(context);
            long requestTime = SystemClock.elapsedRealtime() - requestStartTime;
            // Success is timed with a fixed code of 200; errors use the listener's errorCode.
            tracker.report(200, requestTime, "Yahoo_" + typeTag);
        }

    };
    /**
     * Trend view is what actually fetches the terms
     */
    private TrendingView trendingView;

    // How many terms we request from the Trending View at a time.
    private int numTerms = 10;
    private boolean loading = false;
    /**
     * Wall-clock millis of the last successful fill. It stays 0 until then, which makes
     * isCacheFresh() false on the first load.
     */
    private long lastFillTime;
    /**
     * elapsedRealtime at the start of the latest initialize call; both listener paths measure from
     * it.
     */
    private long requestStartTime;

    private List<TextView> views = Collections.synchronizedList(new ArrayList<TextView>());

    public SearchBuzzController(Context context, String typeTag) {
        super(context, typeTag);
        trendingView = new TrendingView();
    }

    @Override
    public void load() {
        if (loading) { return; }

        if (isCacheFresh() && views.size() != 0) {
            SilentLog.logInfo("SearchBuzzController", "Already filled  ");
            return;
        }
        String appId = AppIdProvider.getAppId(context.getApplicationContext());

        // Without an app id, load() returns before setting loading, so a later call can retry, and
        // the listener hears nothing.
        if (TextUtils.isEmpty(appId)) {
            SilentLog.logInfo("SearchBuzzController", "No SearchBuzz AppId ");
            return;
        }

        loading = true;
        SilentLog.logInfo("SearchBuzzController", "SearchBuzz init()");
        this.requestStartTime = SystemClock.elapsedRealtime();
        TrendingViewSettings.Builder builder = new TrendingViewSettings.Builder(appId, "default");
        builder.setNumTerms(numTerms);
        // The same pixel size is used for both the width and the height of the commercial icon.
        int iconSize = context.getResources().getDimensionPixelOffset(R.dimen.yahoo_search_buzz_icon_size);
        builder.setCommercialIconDimension(iconSize, iconSize);
        builder.setTypeTag(typeTag);
        trendingView.initialize(context, trendingListener, builder.build());
    }

    @Override
    public List createViews() {
       // Returns the live list rather than a copy, or null when it is empty, so callers must check
       // for null.
       if (views.size() > 0){
           return views;
       }
        return null;
    }
    @Override
    public int getCount() {
        return this.views.size();
    }
    @Override
    public void clear() {
        views.clear();
    }
    @Override
    public void reset() {
        this.clear();
    }


    /**
     * Tells whether the views were filled within the last 30 minutes.
     */
    public boolean isCacheFresh() {
     // Use 30 min as a limit in milliseconds since the lastFillTime was refreshed
     long refreshLimit = 1000 * 60 * 30;
     long currentTime = System.currentTimeMillis();
        // 30 minutes is 1,800,000 ms, so a fill at time t stays fresh until t + 1,799,999 ms. If
        // the clock is set back before lastFillTime, the difference is negative and the cache
        // counts as fresh.
        if ((currentTime - lastFillTime) < refreshLimit) {
            return true;
        }
        return false;
    }


}
