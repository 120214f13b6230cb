package com.pelvorix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screens side by side, each the size of the layout, one shown at a time.
 */
public class ScreenLayout extends ViewGroup {

    protected int currentScreen;

    public ScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        scrollTo(currentScreen * width, 0);
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    public void setCurrentScreen(int whichScreen) {
        currentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        scrollTo(currentScreen * getWidth(), 0);
    }
}
