/*
 * Lets a RecyclerView size itself to its content while keeping the guarded grid behaviour.
 * onMeasure measures one item view through measureItem and adds its size once per row (or per
 * column when horizontal). Sizes given as EXACTLY then override the result. measuredSize is a
 * scratch array that the two methods share.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按条目尺寸测量整个网格，使RecycleView支持WrapContent布局
 */
public class FullyGridLayoutManager extends FeaturedGridViewWrapper.EsGridLayoutManager {

    /**
     * Written by measureItem: index 0 holds the width and index 1 the height, both including
     * margins. It keeps the previous values when a measurement is skipped or throws.
     */
    private int []measuredSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    private void measureItem(RecyclerView.Recycler recycler, int pos, int widthSpec, int heightSpec, int[] measuredDimension) {
        // Positions at or past the item count are skipped and leave the array unchanged.
        if (pos >= getItemCount()) {
            return;
        }

        try {
            View view = recycler.getViewForPosition(0);// 总是以第一个条目测量

            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

                // The child specs subtract this manager's padding, and the view goes back to the
                // recycler once measured.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);

                view.measure(childWidthSpec, childHeightSpec);

                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        int count = getItemCount();
        int span = getSpanCount();
        // A row is added once per span: in vertical orientation the height grows at i = 0, span,
        // 2*span and so on; for example, 10 items in 4 spans add at 0, 4 and 8, giving three rows.
        // The width comes from the first item.
        for (int i = 0; i < count; i++) {
            measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);

            if (getOrientation() == RecyclerView.HORIZONTAL) {
                if (i % span == 0) {
                    width = width + measuredSize[0];
                }
                if (i == 0) {
                    height = measuredSize[1];
                }
            } else {
                if (i % span == 0) {
                    height = height + measuredSize[1];
                }
                if (i == 0) {
                    width = measuredSize[0];
                }
            }
        }

        // Only EXACTLY replaces the computed size; AT_MOST and UNSPECIFIED keep the size measured
        // from the content.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }
}
