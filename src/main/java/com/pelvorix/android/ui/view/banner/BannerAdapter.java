/*
 * Holds a list of items of type T and serves each one as a page of a pager. instantiateItem builds
 * a page through createView, using the layout that getLayoutRes picks, adds it full-size to the
 * container and passes it to onBindView. The page view itself serves as the pager's key object.
 * Subclasses fill or replace the list through the protected add and set methods, and the view the
 * pager last marked as current is kept for getPrimaryView.
 */
package com.pelvorix.android.ui.view.banner;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BannerAdapter<T> extends PagerAdapter {

    /**
     * Each change also locks the list, so setItems' clear and addAll happen as one step for any
     * other code that locks on it.
     */
    private final List<T> items = Collections.synchronizedList(new ArrayList<T>());
    private View primaryView;

    public abstract int getLayoutRes(int viewType);

    public int getItemViewType(int position) {
        return 0;
    }

    public View getPrimaryView() {
        return primaryView;
    }

    public View createView(ViewGroup container, final int position, int viewType) {
        // Inflated without a parent, so the view's layout params come from instantiateItem when it
        // adds the view.
        return LayoutInflater.from(container.getContext()).inflate(getLayoutRes(viewType), null);
    }

    protected void addItem(int position, T p) {
        synchronized (items) {
            items.add(position, p);
        }
    }

    protected void addItem(T p) {
        synchronized (items) {
            items.add(p);
        }
    }

    public void onBindView(View view, int position) {
    }

    protected void setItems(List<T> list) {
        synchronized (items) {
            items.clear();
            items.addAll(list);
        }
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = createView(container, position, getItemViewType(position));
        ViewGroup.LayoutParams ps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(view, ps);
        onBindView(view, position);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so comparing identity is enough to match a
        // page to its key.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Updated each time the pager settles on a page, and null until the pager first calls
        // this.
        primaryView = (View) object;
    }
}
