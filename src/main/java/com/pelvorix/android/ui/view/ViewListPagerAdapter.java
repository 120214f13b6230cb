/*
 * Pager adapter over a list of PagerItem objects, where each page's key object is the View that
 * its item returns, so isViewFromObject compares by identity.
 */
package com.pelvorix.android.ui.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {

    private ArrayList<PagerItem> views = new ArrayList<PagerItem>();

    public void setViews(ArrayList<PagerItem> views) {
        // The list is stored as given, not copied.
        this.views = views;
        notifyDataSetChanged();
    }

    public void refreshViews() {
        for (PagerItem view : views) {
            view.refresh();
        }
    }

    public void destroyItem(ViewGroup container, int position, Object view) {
        if (views.size() == 0)
            return;
        position %= views.size();
        if (position < 0) {
            position += views.size();
        }
        container.removeView((View) view);
    }

    public int getCount() {
        return views.size();
    }

    public Object instantiateItem(ViewGroup container, int position) {

        if (views.size() == 0)
            return null;
        // Positions wrap modulo the list size; e.g. with 3 views, -1 becomes 2 and 4 becomes 1.
        position %= views.size();
        if (position < 0) {
            position += views.size();
        }
        PagerItem item = views.get(position);
        if (item == null)
            return null;
        View v = item.getView(position, container);
        if (v != null) {
            // A view can have only one parent, so it is detached from any earlier container before
            // being added here.
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
            container.addView(v);
        }
        return v;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
