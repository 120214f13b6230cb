package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.util.FileUtil;
import com.elderix.sdk.util.StorageManager;
import com.pelvorix.stubs.LoopbackServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Interstitial and rewarded video ads asking the SDK, started on a loopback server whose folder
 * holds no ads.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private LoopbackServer server;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void startSdk() throws Exception {
        server = startSdkOn(new File(SdkTests.context().getCacheDir(), "server"), "");
    }

    /**
     * Starts the SDK anew on a loopback server of the folder, which holds a serving config and the
     * placements "interstitial", "rewarded" and "instream", but no ad list. config holds more
     * fields of the serving config, each followed by a comma.
     */
    public static LoopbackServer startSdkOn(File root, String config) throws Exception {
        new File(root, "1").mkdirs();
        new File(root, "api/1").mkdirs();
        FileUtil.writeFile(new File(root, "api/1/geoinfo").getPath(), "{\"geo_group\": \"tw\", \"geo_id\": 7}");
        LoopbackServer server = new LoopbackServer(root);
        // The serving config and the placements; no ad list.
        FileUtil.writeFile(new File(root, "1/index").getPath(), "{" + config + "\"version\": 1, \"page_hit\": {\"url\": \""
                + server.getBaseUrl() + "/placements\"}}");
        FileUtil.writeFile(new File(root, "placements").getPath(), "{\"updated_time\": 1, \"groups\": [{\"name\": \"full\","
                + " \"type\": \"INTERSTITIAL\", \"placements\": [\"interstitial\", \"rewarded\", \"instream\"]}]}");
        AppConfig.setServer(server.getBaseUrl());
        resetSdk(); // the application's start (I2WAPI.init) made one already
        ShadowStatFs.registerStats(StorageManager.getInstance(SdkTests.context()).getDirectory(), 10000, 10000, 10000);
        SdkManager sdk = SdkManager.getInstance(SdkTests.context());
        for (int i = 0; i < 200 && sdk.getPlacementConfig("interstitial") == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return server;
    }

    @After
    public void stopSdk() throws Exception {
        server.stop();
        resetSdk();
    }

    /**
     * Forgets the SDK and its storage folder (a folder of an earlier test's application, where the
     * SDK keeps the config it fetched).
     */
    public static void resetSdk() throws Exception {
        for (Class<?> type : new Class<?>[]{SdkManager.class, StorageManager.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * A listener that writes down each callback with its error code, if any.
     */
    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            String call = method.getName();
            for (Object arg : args != null ? args : new Object[0]) {
                if (arg instanceof AdError) {
                    call += " " + ((AdError) arg).getErrorCode();
                }
            }
            calls.add(call);
            return null;
        });
    }

    @Test
    public void interstitialWithNothingServedReportsNoFill() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd ad = new InterstitialAd(activity, "interstitial");
        ad.setAdListener(listener(InterstitialAd.InterstitialAdListener.class));
        ad.loadAd(0, null);
        ShadowLooper.idleMainLooper();
        assertEquals("[onError 103]", calls.toString());
    }

    @Test
    public void rewardedVideoWithNothingServedReportsNoFill() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardedVideoAd ad = new RewardedVideoAd(activity, "rewarded");
        ad.setAdListener(listener(RewardedVideoAd.RewardedVideoAdListener.class));
        ad.loadAd(0, null);
        ShadowLooper.idleMainLooper();
        assertEquals("[onError 103]", calls.toString());
        assertTrue(!ad.isValid());
    }
}
