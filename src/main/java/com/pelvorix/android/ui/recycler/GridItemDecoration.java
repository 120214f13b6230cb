package com.pelvorix.android.ui.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;

/**
 * Thin lines between the cells of a file grid, below and right of each cell.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public GridItemDecoration(Context context) {
        paint.setColor(ThemeManager.getInstance().getColor(R.color.grid_divider));
        paint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
            canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
        }
    }
}
