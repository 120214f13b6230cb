/*
 * Describes an ad size whose width and height are either explicit values or one of two markers,
 * AUTO (-2) and FULL (-1). The constructor rejects values below AUTO by zeroing both sides. It
 * also keeps the application context so that FULL can later be resolved to screen pixels. Without
 * a context, screen sizes read as 0.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.util.TypedValue;

import com.elderix.sdk.util.Logger;

public class CEAdSize {
    public static final int AUTO = -2;
    public static final int FULL = -1;
    public static final String HEIGHT = "ceadsize_height";
    public static final String WIDTH = "ceadsize_width";
    private final Context context;
    private final int height;
    private final int width;

    public CEAdSize(Context context, int width, int height) {
        // Either side below -2 makes both width and height 0; for example, (320, -5) becomes 0 by
        // 0, and only a verbose log records it.
        if (width < AUTO) {
            Logger.logVerboseTagged(getClass().getSimpleName(), "Invalid width for Size: %s", new Object[]{Integer.valueOf(width)});
            this.width = 0;
            this.height = 0;
        } else if (height < AUTO) {
            Logger.logVerboseTagged(getClass().getSimpleName(), "Invalid height for Size: %s", new Object[]{Integer.valueOf(height)});
            this.height = 0;
            this.width = 0;
        } else {
            this.width = width;
            this.height = height;
        }
        // Stores the application context rather than the one passed in, so the size does not hold
        // onto an activity.
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = null;
        }
    }

    private int getScreenWidth() {
        if (this.context == null) {
            return 0;
        }
        return this.context.getResources().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        if (this.context == null) {
            return 0;
        }
        return this.context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float dpToPixel(Context context, float fDp) {
        if (context == null) {
            return 0.0f;
        }
        // Scales by display density; for example, 50 dp at density 2.0 gives 100.0 px. A null
        // context gives 0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fDp, context.getResources().getDisplayMetrics());
    }

    public static CEAdSize getSmartAuto(Context context) {
        return new CEAdSize(context, AUTO, AUTO);
    }

    public static CEAdSize getSmartFullWidth(Context context) {
        return new CEAdSize(context, FULL, AUTO);
    }

    /**
     * Compares only the raw stored values, so FULL equals FULL whatever the context.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CEAdSize)) {
            return false;
        }
        CEAdSize ceAdSize = (CEAdSize) obj;
        return this.width == ceAdSize.width && this.height == ceAdSize.height;
    }

    public int getHeight() {
        // FULL resolves to the current screen height, while AUTO is returned as -2 unchanged.
        if (this.height == FULL) {
            return getScreenHeight();
        }
        return this.height;
    }

    public int getWidth() {
        if (this.width == FULL) {
            return getScreenWidth();
        }
        return this.width;
    }

    public boolean isAutoHeight() {
        return this.height == AUTO;
    }

    public boolean isAutoWidth() {
        return this.width == AUTO;
    }

    public boolean isFullHeight() {
        if (this.height == FULL) {
            return true;
        }
        // A fixed height at least as large as the screen height also counts as full, for example
        // 1920 on a screen 1920 pixels high. This check needs a context.
        return this.context != null && this.height > 0 && this.height >= getScreenHeight();
    }

    public boolean isFullWidth() {
        if (this.width == FULL) {
            return true;
        }
        return this.context != null && this.width > 0 && this.width >= getScreenWidth();
    }
}
