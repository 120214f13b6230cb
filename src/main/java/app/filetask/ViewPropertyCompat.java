package app.filetask;

import android.view.View;

/**
 * View position properties.
 */
public class ViewPropertyCompat {
    public static float getX(View view) {
        return view.getX();
    }

    public static void setX(View view, float x) {
        view.setX(x);
    }

    public static void setTranslationX(View view, float x) {
        view.setTranslationX(x);
    }

    public static void setTranslationY(View view, float y) {
        view.setTranslationY(y);
    }
}
