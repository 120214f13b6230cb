package com.facebook.ads.internal.util;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.internal.adapters.o;

/**
 * Stand-in for the audience network SDK's ad-data check: true when the display ad cannot be
 * shown, here when it has no markup.
 */
public class f {
    public static boolean a(Context context, o data) {
        return TextUtils.isEmpty(data.b());
    }
}
