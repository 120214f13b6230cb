package com.elderix.sdk.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elderix.sdk.scheduler.SdkManager;

import app.filetask.BitmapCache;
import app.filetask.RectAnchor;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main-thread, view and screen helpers shared by the SDK's views and trackers.
 */
public class ThreadUtils {
    /**
     * Generated ids start above the range aapt gives to resources of packages 0x00 to 0x00ffffff.
     */
    private static final AtomicInteger nextViewId = new AtomicInteger(0x00ff0001);

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static int generateViewId() {
        return nextViewId.getAndIncrement();
    }

    /**
     * Null views are skipped.
     */
    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void addViews(ViewGroup parent, View... views) {
        for (View view : views) {
            if (view != null) {
                parent.addView(view);
            }
        }
    }

    /**
     * Shows the pressed drawable while the view is touched and the normal one otherwise. The
     * touch is not consumed, so clicks still fire.
     */
    public static View.OnTouchListener createPressedTouchListener(final Drawable pressed, final Drawable normal) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundDrawable(pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundDrawable(normal);
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isInteractive();
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /**
     * A view that is not shown, has no size or is fully transparent counts as hidden.
     */
    public static boolean isHidden(View view) {
        return view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || view.getAlpha() == 0f;
    }

    public static boolean isOnScreen(View view) {
        return view != null && view.getGlobalVisibleRect(new Rect());
    }

    /**
     * The part of the view visible in its window, or null when none is.
     */
    public static Rect getVisibleRect(View view) {
        Rect rect = new Rect();
        return view != null && view.getGlobalVisibleRect(rect) ? rect : null;
    }

    /**
     * The visible area over the view's whole area, from 0 to 1.
     */
    public static float getVisibleRatio(View view, Rect visible) {
        long area = (long) view.getWidth() * view.getHeight();
        if (area <= 0 || visible == null) {
            return 0f;
        }
        return Math.min(1f, (float) ((long) visible.width() * visible.height()) / area);
    }

    /**
     * The view's bounds in screen coordinates; location is a reusable two-int buffer.
     */
    public static Rect getScreenRect(View view, int[] location) {
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * True when the recorded visible ratio reaches the given percentage.
     */
    public static boolean meetsViewability(RectAnchor playState, int percent) {
        return playState != null && playState.offset * 100 >= percent;
    }

    /**
     * Decodes the file through the SDK's bitmap cache under cacheKey and sets it on the view on
     * the handler's thread, blurred when asked.
     */
    public static void loadImage(Context context, final Handler handler, final String path, final ImageView view, final String cacheKey, final boolean blur) {
        BitmapCache cache = SdkManager.getInstance(context).getBitmapCache();
        if (cache == null || view == null) {
            return;
        }
        cache.load(new BitmapCache.BitmapRequest() {
            @Override
            public void onDownloadNeeded(int id, String name) {
            }

            @Override
            public void onPending() {
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                final Bitmap shown = blur ? FastBlur.blur(bitmap, 20) : bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(shown);
                    }
                });
            }

            @Override
            public String getKey() {
                return cacheKey;
            }

            @Override
            public String getFilePath() {
                return path;
            }
        });
    }
}
