/*
 * Answers questions about the running device from static state fixed when the class loads: SDK
 * level, model and device-name matches, and whether automatic brightness is available. The
 * brightness flag is read once in the static initializer using the context from
 * SwipeApp.getInstance(), so that call must already work when this class is first touched. The
 * telephony checks instead query TelephonyManager on each call, using the context passed in.
 */
package app.filetask;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dianxinos.lazyswipe.SwipeApp;

/**
 * 根据系统版本和SDK版本来判断当前设备的状况
 */
@SuppressWarnings("deprecation")
public class DeviceCompat {
    /**
     * Captured once at class load; isLollipopOrLater reads Build.VERSION.SDK_INT directly, which
     * holds the same value.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;
    private static final String deviceModel = Build.MODEL;
    private static boolean autoBrightnessAvailable;
    /**
     * 下面不以sdk版本判断，是以rom版本或product实际情况判断
     */
    public static final boolean isMiui = Build.ID.equalsIgnoreCase("MIUI")
            || Build.PRODUCT.contains("mione_plus");

    /**
     * Each model flag combines a case-insensitive exact match with a case-sensitive substring
     * test. A model such as "MI 2S" matches through the substring, and "mi 2" matches only through
     * equalsIgnoreCase.
     */
    public static final boolean isMi2 = Build.MODEL
            .equalsIgnoreCase("MI 2")
            || Build.MODEL.contains("MI 2");

    public static final boolean isMi3 = Build.MODEL
            .equalsIgnoreCase("MI 3")
            || Build.MODEL.contains("MI 3");

    public static final boolean isMi4 = Build.MODEL
            .equalsIgnoreCase("MI 4")
            || Build.MODEL.contains("MI 4");

    public static final boolean isHmNote = Build.MODEL
            .equalsIgnoreCase("HM NOTE")
            || Build.MODEL.contains("HM NOTE");

    public static final boolean isMiNote = Build.MODEL
            .equalsIgnoreCase("MI NOTE LTE")
            || Build.MODEL.contains("MI NOTE");
    public static final boolean isHtcZ710e = Build.MODEL.equals("HTC Z710e");

    /**
     * The device flags use exact, case-sensitive equals on Build.DEVICE, except isLephone, which
     * accepts any name starting with "lephone". isGingerbread tests Build.ID, not the SDK level.
     */
    public static final boolean isUmtsJordan = Build.DEVICE.equals("umts_jordan");
    public static final boolean isLephone = Build.DEVICE.startsWith("lephone");
    public static final boolean isGtI9000 = Build.DEVICE.equals("GT-I9000");
    public static final boolean isZoom2 = Build.DEVICE.equals("zoom2");
    public static final boolean isCp9130 = Build.DEVICE.equals("CP9130");
    public static final boolean isM9 = Build.DEVICE.equals("m9");
    public static final boolean isMx = Build.DEVICE.equals("mx");
    public static final boolean isCgTita2 = Build.DEVICE.equals("cg_tita2");
    public static final boolean isGtI9108 = Build.DEVICE.equals("GT-I9108");
    public static final boolean isA107 = Build.DEVICE.equals("A1_07");
    public static final boolean isGtI9100 = Build.DEVICE.equals("GT-I9100");
    public static final boolean isGingerbread = Build.ID.equals("GINGERBREAD");
    public static final boolean isGtN7000 = Build.DEVICE.equals("GT-N7000");
    public static final boolean isK900 = Build.DEVICE.equals("K900");

    static {
        // getIdentifier returns 0 when the framework declares no such boolean resource.
        int id = Resources.getSystem().getIdentifier("config_automatic_brightness_available",
                "bool", "android");
        if (id != 0) {
            // The id comes from the system resource table, but its value is read through the app
            // context's resources, which also resolve framework ids.
            autoBrightnessAvailable = SwipeApp.getInstance().getContext().getResources().getBoolean(id);
        } else {
            // If the platform does not declare the resource, automatic brightness is assumed to be
            // available.
            autoBrightnessAvailable = true;
        }
    }

    // 是否是android 2.3以上版本
    public static boolean isGingerbreadOrLater() {
        return sdkVersion >= Build.VERSION_CODES.GINGERBREAD;
    }

    // 是否是android 2.2以上版本
    public static boolean isFroyoOrLater() {
        return sdkVersion >= Build.VERSION_CODES.FROYO;
    }

    // 是否是android 4.1以上版本
    public static boolean isJellyBeanOrLater() {
        return sdkVersion >= Build.VERSION_CODES.JELLY_BEAN;
    }

    // 是否是android 4.2以上版本
    public static boolean isJellyBeanMr1OrLater() {
        return sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    // 是否是android 5.0以上版本
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    public static boolean hasPhoneService(Context context) {
        // Any phone type other than PHONE_TYPE_NONE (GSM, CDMA or SIP) counts as phone service.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Mobile data needs a phone radio.
     */
    public static boolean isMobileDataSupported(Context context) {
        return hasPhoneService(context);
    }

    /**
     * 是否有SIM卡
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts. An absent SIM, a PIN-locked SIM or an unknown state all
        // return false.
        return (tm.getSimState() == TelephonyManager.SIM_STATE_READY);
    }

    /**
     * 公用接口，返回当前是否可以使用自动背光
     */
    public static boolean isAutoBrightnessAvailable(Context context) {
        // Returns the value cached by the static initializer, so it stays the same for the life of
        // the process whatever context is passed.
        return autoBrightnessAvailable;
    }
}
