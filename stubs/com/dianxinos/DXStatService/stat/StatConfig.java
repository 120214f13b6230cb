// Stand-in for the vendor stats service's settings (not served by any registry): the stats
// server's address is the app's config server setting (remote_config/server_url), empty until set.
package com.dianxinos.DXStatService.stat;

import android.content.Context;

public class StatConfig {
    public static String getServerUrl(Context context) {
        return context.getSharedPreferences("remote_config", Context.MODE_PRIVATE).getString("server_url", "");
    }
}
