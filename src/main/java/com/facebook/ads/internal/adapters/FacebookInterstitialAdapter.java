/*
 * Loads an interstitial ad and later launches a full-screen activity to show it. A payload without
 * "markup" goes through a loader whose view callback stores the loader in a static registry shared
 * by all instances, keyed by this adapter's random id. A payload with markup is parsed into ad
 * data instead. show() only works after a load has reported success; it chooses NATIVE when the
 * registry holds this adapter's id and DISPLAY otherwise. The ad's orientation is combined with
 * the current display rotation to fix the activity's orientation.
 */
package com.facebook.ads.internal.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAdActivity;
import com.facebook.ads.internal.view.d;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

public class FacebookInterstitialAdapter extends InterstitialAdapter {


    /**
     * Shared across all adapter instances; the launched activity finds its ad by the "uniqueId"
     * extra through getAdByUniqueId.
     */
    private static final ConcurrentMap<String, d> adRegistry = new ConcurrentHashMap<>();

    public static d getAdByUniqueId(String uniqueId) {
        return adRegistry.get(uniqueId);
    }

    /**
     * Matches by reference, not equals, and removes every key mapped to that object;
     * ConcurrentHashMap iteration tolerates removal inside the loop without throwing.
     */
    public static void removeAd(d nativeAd) {
        for (Map.Entry<String, d> entry : adRegistry.entrySet()) {
            if (entry.getValue() == nativeAd) {
                adRegistry.remove(entry.getKey());
            }
        }
    }

    private Context context;
    private InterstitialAdapterListener listener;
    /**
     * Generated once per adapter, so each instance has its own registry key and intent extra.
     */
    private final String uniqueId = UUID.randomUUID().toString();
    private boolean adLoaded = false;
    private o adData;
    private s adContainer;
    private Orientation orientation;

    /**
     * Example: HORIZONTAL with ROTATION_270 gives reverse landscape, while ROTATION_0 or
     * ROTATION_90 gives landscape. A null orientation, as when markup carries no "orientation"
     * key, falls into the portrait branch.
     */
    private int computeOrientation() {
        final int rotation = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();

        if (orientation == Orientation.UNSPECIFIED) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        if (orientation == Orientation.HORIZONTAL) {
            switch (rotation) {
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
    }

    @Override
    public void loadInterstitialAd(Context context, final InterstitialAdapterListener listener, Map<String, Object> data, com.facebook.ads.internal.g.f dataModel) {
        this.context = context;
        this.listener = listener;
        JSONObject json = (JSONObject)data.get("data");

        if (!json.has("markup")) {
            // The container is created before loading starts, so onDestroy can release it even if
            // loading later fails.
            adContainer = new s(context, uniqueId, this, this.listener);
            adContainer.a();

            final k loader = new k();
            loader.a(context, new com.facebook.ads.a.a() {
                @Override
                public void a(r ad) {
                    adLoaded = true;
                    if (FacebookInterstitialAdapter.this.listener == null) {
                        return;
                    }
                    FacebookInterstitialAdapter.this.listener.onInterstitialAdLoaded(FacebookInterstitialAdapter.this);
                }

                @Override
                public void a(r ad, AdError error) {
                    loader.j();
                    FacebookInterstitialAdapter.this.listener.onInterstitialError(FacebookInterstitialAdapter.this, error);
                }

                // Only after this callback is the loader registered, which is what later makes
                // show() pick the NATIVE view type.
                @Override
                public void a(r ad, View view) {
                    orientation = loader.i();
                    adRegistry.put(uniqueId, loader);
                }

                @Override
                public void b(r ad) {
                    FacebookInterstitialAdapter.this.listener.onInterstitialAdClicked(FacebookInterstitialAdapter.this, "", true);
                }

                @Override
                public void c(r ad) {
                    FacebookInterstitialAdapter.this.listener.onInterstitialLoggingImpression(FacebookInterstitialAdapter.this);
                }

                @Override
                public void d(r ad) {
                    // nop
                }
            }, data, dataModel);

        } else {
            adData = o.a(json);
            // When this check returns true, NO_FILL is reported and adLoaded stays false, so a
            // later show() reports INTERNAL_ERROR.
            if (com.facebook.ads.internal.util.f.a(context, adData) ) {
                listener.onInterstitialError(this, AdError.NO_FILL);
            } else {
                adContainer = new s(context, uniqueId, this, this.listener);
                adContainer.a();
                Map<String, String> parsedData = adData.c();
                if (parsedData.containsKey("orientation")) {
                    // Integer.parseInt throws NumberFormatException for a non-numeric value, which
                    // escapes loadInterstitialAd.
                    orientation = Orientation.fromValue(
                            Integer.parseInt(parsedData.get("orientation")));
                }
                adLoaded = true;
                if (this.listener != null) {
                    this.listener.onInterstitialAdLoaded(this);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adContainer != null) {
            adContainer.b();
        }
    }

    @Override
    public boolean show() {
        // Guards against showing before a load succeeded. In that case no activity is started and
        // false is returned.
        if (!adLoaded) {
            if (listener != null) {
                listener.onInterstitialError(this, AdError.INTERNAL_ERROR);
            }
            return false;
        }

        final Intent intent = new Intent(context, AudienceNetworkActivity.class);
        intent.putExtra("predefinedOrientationKey", computeOrientation());
        intent.putExtra("uniqueId", uniqueId);
        // Registry presence decides the view type. DISPLAY ads carry their data inside the intent
        // instead of being looked up by id.
        if (adRegistry.containsKey(uniqueId)) {
            intent.putExtra("viewType", AudienceNetworkActivity.Type.NATIVE);
        } else {
            intent.putExtra("viewType", AudienceNetworkActivity.Type.DISPLAY);
            adData.a(intent);
        }

        // Required because the stored context need not be an Activity, and Android refuses
        // startActivity from a non-Activity context without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            // Fall back to the legacy interstitial activity
            intent.setClass(context, InterstitialAdActivity.class);
            // This retry is not guarded, so if the fallback activity is also missing, the
            // exception propagates to the caller.
            context.startActivity(intent);
        }

        return true;
    }

    public enum Orientation {
        UNSPECIFIED,
        VERTICAL,
        HORIZONTAL;

        /**
         * 0 maps to UNSPECIFIED and 2 to HORIZONTAL. Every other value, such as 1, -1 or 7, maps
         * to VERTICAL.
         */
        public static FacebookInterstitialAdapter.Orientation fromValue(final int value) {
            if (value == 0) {
                return UNSPECIFIED;
            } else if (value == 2) {
                return HORIZONTAL;
            }

            return VERTICAL;
        }
    }
}
