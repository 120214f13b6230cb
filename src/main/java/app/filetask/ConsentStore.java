package app.filetask;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's answers on the consent and user-plan screens, kept across starts.
 */
public class ConsentStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static boolean hasConsented(Context context) {
        return prefs(context).getBoolean("consented", false);
    }

    public static void setConsented(Context context, boolean consented) {
        prefs(context).edit().putBoolean("consented", consented).apply();
    }

    // The user plan is agreed to until the user turns it off.
    public static boolean isUserPlanAgreed(Context context) {
        return prefs(context).getBoolean("user_plan", true);
    }

    public static void setUserPlanAgreed(Context context, boolean agreed) {
        prefs(context).edit().putBoolean("user_plan", agreed).apply();
    }
}
