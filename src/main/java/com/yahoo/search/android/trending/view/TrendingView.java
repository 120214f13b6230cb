package com.yahoo.search.android.trending.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yahoo.search.android.trending.Constants;
import com.yahoo.search.android.trending.model.SearchResponseData;
import com.yahoo.search.android.trending.model.TrendingData;
import com.yahoo.search.android.trending.network.InstrumentationCommand;
import com.yahoo.search.android.trending.network.NetworkExecutor;
import com.yahoo.search.android.trending.network.NetworkResponseCallback;
import com.yahoo.search.android.trending.network.TrendingCommand;
import com.yahoo.search.android.trending.settings.TrendingViewSettings;
import com.yahoo.search.android.trending.utils.Utils;

import java.util.ArrayList;

/**
 * Fetches the trending terms of the settings' category and hands them to the listener as text
 * views, at most getNumTerms() of them. A click opens the term's search link and fires the click
 * beacon; a ready list fires the page-view beacon and a failure the network-error beacon.
 */
public class TrendingView {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void initialize(final Context context, final ITrendingViewListener listener, final TrendingViewSettings settings) {
        NetworkExecutor.getInstance().execute(new TrendingCommand(settings, context, new NetworkResponseCallback() {
            @Override
            public void onResponseReady(final SearchResponseData compositeResponse) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (compositeResponse == null) {
                            listener.onTrendingViewError(Constants.ErrorCode.JSON_ERROR, "No trending terms");
                            return;
                        }
                        listener.onTrendingViewReady(createTermViews(context, settings, compositeResponse));
                        NetworkExecutor.getInstance().execute(new InstrumentationCommand(context, Constants.Instrumentation.PV_EVENT, settings));
                    }
                });
            }

            @Override
            public void onResponseError(final int errorCode, final String description) {
                InstrumentationCommand beacon = new InstrumentationCommand(context, Constants.Instrumentation.NW_ERROR_EVENT, settings);
                beacon.setErrorMessage(description);
                NetworkExecutor.getInstance().execute(beacon);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTrendingViewError(errorCode, description);
                    }
                });
            }
        }));
    }

    private ArrayList<TextView> createTermViews(final Context context, final TrendingViewSettings settings, SearchResponseData response) {
        ArrayList<TextView> views = new ArrayList<TextView>();
        for (Object item : response.getResponseList()) {
            if (views.size() >= settings.getNumTerms()) {
                break;
            }
            final TrendingData data = (TrendingData) item;
            final int position = views.size();
            TextView view = new TextView(context);
            view.setText(data.getSearchTerm());
            if (Constants.TrendingCategory.COMMERCIAL.equals(data.getCategory())) {
                Utils.addCommercialIcon(view, context, settings);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InstrumentationCommand beacon = new InstrumentationCommand(context, Constants.Instrumentation.CLICK_EVENT, settings);
                    beacon.setQuery(data.getSearchTerm());
                    beacon.setPosition(position);
                    NetworkExecutor.getInstance().execute(beacon);
                    if (!TextUtils.isEmpty(data.getSearchLink())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getSearchLink()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            views.add(view);
        }
        return views;
    }
}
