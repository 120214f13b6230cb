package app.filetask;

import android.view.View;

/**
 * Sets a view's alpha and translation at once, without animating.
 */
public class AlphaUtil {
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setTranslationX(View view, float x) {
        view.setTranslationX(x);
    }

    public static void setTranslationY(View view, float y) {
        view.setTranslationY(y);
    }
}
