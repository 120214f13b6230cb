// Stand-in for the native-ad SDK's loader (the SDK is not served by any registry). It fetches
// <server>/dcmobile/<placement>.json from the ad-server stand-in; the system property
// "dcmobile.server" names the server, and without it every load fails with no fill.
package com.dcmobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class e {
    private static final Map<Integer, f> cache = new HashMap<Integer, f>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final int placementId;
    private c listener;
    private f ad;
    private boolean destroyed;

    public e(Context context, int placementId) {
        this(context, placementId, 1);
    }

    public e(Context context, int placementId, int count) {
        this.placementId = placementId;
    }

    public void a(c listener) {
        this.listener = listener;
    }

    /** Preloads an ad into the cache of this placement. */
    public void a() {
        load(false);
    }

    /** Number of cached ads of this placement. */
    public int b() {
        synchronized (cache) {
            return cache.containsKey(placementId) ? 1 : 0;
        }
    }

    /** Takes a cached ad, or loads one, and reports it to the listener. */
    public void f() {
        f cached;
        synchronized (cache) {
            cached = cache.remove(placementId);
        }
        if (cached != null) {
            deliver(cached, null);
        } else {
            load(true);
        }
    }

    public void g() {
        destroyed = true;
        listener = null;
        ad = null;
    }

    /** Channel of the loaded ad, -1 before one has loaded. */
    public int m() {
        return ad != null ? ad.c() : -1;
    }

    public f n() {
        return ad;
    }

    private void load(final boolean deliver) {
        final String server = System.getProperty("dcmobile.server");
        new Thread(new Runnable() {
            @Override
            public void run() {
                f loaded = null;
                a error = null;
                if (server == null || server.length() == 0) {
                    error = new a(a.NO_FILL, "no ad server");
                } else {
                    try {
                        loaded = fetch(server + "/dcmobile/" + placementId + ".json");
                        if (loaded == null) {
                            error = new a(a.NO_FILL, "no fill");
                        }
                    } catch (Exception ex) {
                        error = new a(a.NETWORK_ERROR, String.valueOf(ex));
                    }
                }
                if (deliver) {
                    deliver(loaded, error);
                } else if (loaded != null) {
                    synchronized (cache) {
                        cache.put(placementId, loaded);
                    }
                }
            }
        }).start();
    }

    private static f fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new f(new JSONObject(out.toString("UTF-8")));
        } finally {
            conn.disconnect();
        }
    }

    private void deliver(final f loaded, final a error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (loaded != null) {
                    ad = loaded;
                    listener.a(e.this);
                } else {
                    listener.a(e.this, error);
                }
            }
        });
    }
}
