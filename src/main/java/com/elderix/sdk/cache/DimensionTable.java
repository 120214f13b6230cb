package com.elderix.sdk.cache;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Base of the SDK's dimension tables: sizes are given in dp for a 360 dp wide portrait screen and
 * scaled to the device, so an ad's layout keeps its proportions on every screen. Width is the
 * screen's short side and height its long side, whatever the current orientation.
 */
public abstract class DimensionTable {
    private static final float BASE_WIDTH_DP = 360f;

    private final int screenWidth;
    private final int screenHeight;
    private final float scale;

    protected DimensionTable(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        this.screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        this.scale = screenWidth / BASE_WIDTH_DP;
    }

    /**
     * dp on the 360 dp base screen to pixels on this device.
     */
    protected int scaled(float dp) {
        return Math.round(dp * scale);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public AspectRatio.Type getRatio() {
        return AspectRatio.of(screenWidth, screenHeight);
    }
}
