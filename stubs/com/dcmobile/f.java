// Stand-in for the native-ad SDK's ad object (the SDK is not served by any registry): one ad as the
// ad-server stand-in describes it in JSON.
package com.dcmobile;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

public class f implements NativeAd {
    private final JSONObject json;
    private View view;
    private b callback;

    f(JSONObject json) {
        this.json = json;
    }

    /** Registers the view whose clicks open the ad; null registers none. */
    public void a(View view) {
        b();
        this.view = view;
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = json.optString("click", null);
                    if (url != null) {
                        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    if (callback != null) {
                        callback.a();
                    }
                }
            });
        }
    }

    public void a(b callback) {
        this.callback = callback;
    }

    /** Unregisters the view. */
    public void b() {
        if (view != null) {
            view.setOnClickListener(null);
            view = null;
        }
    }

    /** The ad network channel. */
    public int c() {
        return json.optInt("channel");
    }

    public String d() {
        return json.optString("image", null);
    }

    public String e() {
        return json.optString("icon", null);
    }

    public String f() {
        return json.optString("cta", null);
    }

    public String g() {
        return json.optString("desc", null);
    }

    public String h() {
        return json.optString("title", null);
    }

    public String k() {
        return json.optString("source", null);
    }

    public int l() {
        return json.optInt("type");
    }

    /** The network's own banner view; the stand-in serves none. */
    public Object m() {
        return null;
    }

    public String n() {
        return json.optString("logo", null);
    }

    /** An app-install ad. */
    public boolean o() {
        return "install".equals(json.optString("format"));
    }

    /** A content ad. */
    public boolean p() {
        return "content".equals(json.optString("format"));
    }

    /** The network's own ad object; the stand-in serves none. */
    public com.google.android.gms.ads.formats.NativeAd q() {
        return null;
    }

    @Override
    public int getAdChannelType() {
        return c();
    }
}
