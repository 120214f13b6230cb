/*
 * Computes once the on-screen rectangle of a view enlarged by four paddings, for GuideView to
 * clear as a highlight hole.
 */
package app.filetask;

import android.graphics.RectF;
import android.view.View;

import com.pelvorix.android.pop.SystemInfo;

class Highlight {
    
    private View view;
    private int leftPadding;
    private int topPadding;
    private int rightPadding;
    private int bottomPadding;
    private RectF rect;

    public Highlight(View view, int left, int top, int right, int bottom) {
        this.view = view;
        this.leftPadding = left;
        this.topPadding = top;
        this.rightPadding = right;
        this.bottomPadding = bottom;
    }
    
    public RectF getRect() {
        if (view == null);
        // The rectangle is cached on first call, so the view should be laid out by then and later
        // moves are not reflected; with a null view it stays an all-zero RectF.
        if (rect == null) {
            rect = new RectF();
            if (view != null) {
                int statusBarHeight;
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                statusBarHeight = DisplayUtils.getStatusBarHeight(view.getContext());
                
                if (SystemInfo.getSdkInt() >= 19) {
                    // Paddings grow the box outward: a view at (100, 200) sized 50×40 with padding
                    // 10 on each side gives left 90, top 190, right 160, bottom 250.
                    rect.left = location[0] - leftPadding;
                    rect.top = location[1] - topPadding;
                    rect.right = location[0] + view.getWidth() + rightPadding;
                    rect.bottom = location[1] + view.getHeight() + bottomPadding;
                } else {
                    rect.left = location[0] - leftPadding;
                    // Below API 19 top and bottom move up by the status bar height to match the
                    // overlay canvas, which starts beneath the status bar.
                    rect.top = location[1] - topPadding - statusBarHeight;
                    rect.right = location[0] + view.getWidth() + rightPadding;
                    rect.bottom = location[1] + view.getHeight() + bottomPadding - statusBarHeight;
                }
            }
        }
        return rect;
    }

}
