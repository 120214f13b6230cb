package com.pelvorix.android.ui.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * One page of a ViewListPagerAdapter: makes its view for a position and refreshes what it shows.
 */
public interface PagerItem {
    View getView(int position, ViewGroup container);

    void refresh();
}
