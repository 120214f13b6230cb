package com.lemon.sweetcandy.ui;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The lock screen's type faces: 1 light for texts, 2 thin for the clock.
 */
public class FontLoader {
    private static final Typeface[] typefaces = new Typeface[3];

    public static synchronized Typeface loadTypeface(Context context, int style) {
        if (typefaces[style] == null) {
            typefaces[style] = Typeface.create(style == 2 ? "sans-serif-thin" : "sans-serif-light", Typeface.NORMAL);
        }
        return typefaces[style];
    }
}
