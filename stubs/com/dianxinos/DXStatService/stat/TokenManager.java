// Stand-in for the vendor stats service's device token (not served by any registry): one random
// id a device, made on first use and kept in the app's preferences.
package com.dianxinos.DXStatService.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class TokenManager {
    public static synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("dx_stat_token", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
