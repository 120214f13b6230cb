// Stand-in for the vendor stats service's common request parameters (not served by any registry):
// the device token and the app's package, as a URL query.
package com.dianxinos.DXStatService.stat;

import android.content.Context;

public class StatParams {
    public static String getQuery(Context context) {
        return "tk=" + TokenManager.getToken(context) + "&pkg=" + context.getPackageName();
    }
}
