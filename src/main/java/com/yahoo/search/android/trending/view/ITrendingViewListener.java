package com.yahoo.search.android.trending.view;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * Receives the result of TrendingView.initialize on the main thread.
 */
public interface ITrendingViewListener {

    void onTrendingViewError(int errorCode, String message);

    void onTrendingViewReady(ArrayList<TextView> terms);
}
