package com.pelvorix.android.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.DeviceUtils;

import java.security.MessageDigest;

/**
 * Text helpers, the main-thread handler and a few device checks the UI asks for.
 */
public class StringUtils {

    private static final long QUICK_CLICK_MS = 500;

    private static Handler mainHandler;
    private static long lastClickTime;

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /**
     * The number at the start of the text, spaces around it ignored; "1.5" gives 1. Returns -1
     * when the text holds no number.
     */
    public static long parseNumber(String s) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static int toInt(String s) {
        return (int) parseNumber(s);
    }

    /**
     * Base64 of the UTF-8 text on one line.
     */
    public static String encode(String s) {
        return encode(s, false);
    }

    /**
     * Base64 of the UTF-8 text; wrap breaks it into lines of 76 characters.
     */
    public static String encode(String s, boolean wrap) {
        try {
            return Base64.encodeToString(s.getBytes("UTF-8"), wrap ? Base64.DEFAULT : Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String hash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Makes sure the main-thread handler exists; the context is only the caller's.
     */
    public static void init(Context context) {
        getMainHandler();
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    public static void post(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    /**
     * Runs at once when already on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * An activity that is neither finishing nor destroyed; any other context counts as alive.
     */
    public static boolean isContextAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    /**
     * True for a translucent activity that only hosts a dialog: it goes when its dialog goes.
     */
    public static boolean shouldFinish(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean translucent = a.getBoolean(0, false);
        a.recycle();
        return translucent;
    }

    /**
     * True when the last call was less than half a second ago, so double taps count once.
     */
    public static synchronized boolean isQuickClick() {
        long now = SystemClock.elapsedRealtime();
        boolean quick = now - lastClickTime < QUICK_CLICK_MS;
        lastClickTime = now;
        return quick;
    }

    private static Configuration getConfiguration() {
        return FexApplication.getInstance().getResources().getConfiguration();
    }

    public static boolean isTv() {
        UiModeManager ui = (UiModeManager) FexApplication.getInstance().getSystemService(Context.UI_MODE_SERVICE);
        return ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isTablet() {
        return DeviceUtils.isTablet(FexApplication.getInstance());
    }

    public static boolean isLargeScreen() {
        return isTablet();
    }

    /**
     * True on devices driven by a d-pad or trackball, where list items need focus handling.
     */
    public static boolean hasFocusNavigation() {
        int navigation = getConfiguration().navigation;
        return isTv() || navigation == Configuration.NAVIGATION_DPAD || navigation == Configuration.NAVIGATION_TRACKBALL;
    }

    /**
     * Casting needs Android 4.1 or later and a device that is not itself a TV.
     */
    public static boolean isUnsupportedDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || isTv();
    }
}
