/*
 * Keeps one snapshot bitmap per child screen, in a list whose slots follow child indexes through
 * addView and removeViewAt. getScreenBitmap returns the stored bitmap if there is one. Otherwise
 * it captures the child drawn over the theme window background, passes the capture through
 * DensityUtil.transformBitmap, and stores the result when isCacheEnabled allows. recycleBitmap,
 * recycleAll and setCurrentScreen empty slots and recycle the bitmaps they held, so those screens
 * are captured again on next request.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.filetask.DensityUtil;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class CachedScreenLayout extends ScreenLayout {

    /**
     * One slot per child at the same index. A null slot means the screen has not been captured
     * since it was added or last recycled.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public CachedScreenLayout(Context context) {
        this(context, null);
    }

    public CachedScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A subclass returning false makes getScreenBitmap capture and return a new bitmap on every
     * call without storing it.
     */
    protected boolean isCacheEnabled() {
        return true;
    }

    /**
     * A non-negative index inserts at that slot. Negative indexes append.
     */
    @Override
    public void addView(View child, int index) {
        super.addView(child, index);

        // A slot is inserted at the same position as the child so that later children keep
        // matching indexes.
        if (index >= 0)
            bitmaps.add(index, null);
        else
            bitmaps.add(null);
    }

    /**
     * Any exception, such as an index past the last child, is printed and the method returns null.
     * A cached result is the same object that recycleBitmap later recycles, so callers must not
     * draw it after that.
     */
    public Bitmap getScreenBitmap(int index, boolean draw) {
        try {
            // return cached bitmap
            if (bitmaps.get(index) != null) {
                return bitmaps.get(index);
            }

            View view = getChildAt(index);
            // The child's own background is saved so it can be put back once the themed capture is
            // taken.
            Drawable tempBackground = view.getBackground();
            // capture the screen with the theme background
            view.setBackgroundDrawable(ThemeManager.getInstance()
                    .getWindowBackground());
            Bitmap bitmapTemp = DensityUtil.captureView(view);
            view.setBackgroundDrawable(tempBackground);

            if (bitmapTemp != null) {
                Bitmap bitmap = DensityUtil.transformBitmap(bitmapTemp, draw);

                // set cache
                if (isCacheEnabled()) {
                    bitmaps.set(index, bitmap);
                }

                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;


    }

    /**
     * The slot is cleared before recycling, so getScreenBitmap never hands out a recycled bitmap
     * from the cache. Exceptions, for example an index out of range, are swallowed, which makes
     * such a call a no-op.
     */
    public void recycleBitmap(int index) {
        try {
            Bitmap bitmap = bitmaps.get(index);

            // clear cache
            bitmaps.set(index, null);

            // release texture
            if (bitmap != null) {
                bitmap.recycle();
            }

        } catch (Exception e) {

        }
    }

    public void recycleAll() {
        for (int i = 0; i < bitmaps.size(); i++) {
            recycleBitmap(i);
        }
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        // The guard covers a list shorter than the child count; the slot is then dropped so later
        // indexes stay aligned.
        if (index < bitmaps.size()) {
            Bitmap bitmap = bitmaps.remove(index);

            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Both the leaving and the arriving screen lose their cached snapshots, so each is captured
     * afresh the next time it is asked for.
     */
    @Override
    public void setCurrentScreen(int whichScreen) {
        // recycle old
        recycleBitmap(currentScreen);
        // recycle new
        recycleBitmap(whichScreen);

        super.setCurrentScreen(whichScreen);
    }

}
