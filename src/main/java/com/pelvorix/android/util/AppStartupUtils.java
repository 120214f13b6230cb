/*
 * Detects a missing application singleton and reports the context involved as an "appnull"
 * statistics event, so that the failing startup path can be seen.
 */
package com.pelvorix.android.util;

import android.content.Context;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.statistics.StatisticsManager;

import org.json.JSONObject;

public class AppStartupUtils {
    public static boolean isAppNull() {
        if (FexApplication.getInstance() == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Exceptions are printed and swallowed, including the one a null current context causes.
     */
    public static void reportNullContext(Context current, String where) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("from", where);
            obj.put("curcxt", current.getClass().getName());
            obj.put("loader", current.getClassLoader().getClass().getName());
            StatisticsManager.getInstance().reportEvent("appnull", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
