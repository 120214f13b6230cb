package com.elderix.sdk.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.util.FileUtil;
import com.pelvorix.stubs.LoopbackServer;
import com.torrobex.sdk.RequestInfo;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
// A plain application: only the test starts the SDK, so no second one reads the loopback server.
@Config(application = Application.class)
public class SdkManagerTest {
    @Test
    public void startUpAppliesTheServersConfigAndFlushesTheSessionEvent() throws Exception {
        File root = new File(SdkTests.context().getCacheDir(), "server");
        new File(root, "api/1").mkdirs();
        new File(root, "1").mkdirs();
        FileUtil.writeFile(new File(root, "api/1/geoinfo").getPath(), "{\"geo_group\": \"tw\", \"geo_id\": 7}");
        FileUtil.writeFile(new File(root, "1/index").getPath(), "{\"version\": 3, \"event_flush_interval\": 1000}");
        LoopbackServer server = new LoopbackServer(root);
        try {
            AppConfig.setServer(server.getBaseUrl());
            SdkTests.resetSdk(); // an earlier test may have left one
            SdkManager sdk = SdkManager.getInstance(SdkTests.context());
            for (int i = 0; i < 200 && (sdk.getServingConfig() == null || !sdk.isInitialized()); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertTrue(sdk.isInitialized());
            assertEquals(3, sdk.getServingConfig().getVersion());
            assertTrue(server.getRequests().toString(), server.getRequests().get(0).startsWith("GET /api/1/geoinfo"));

            // An activity coming to the front starts a session; its "open" event is flushed.
            Robolectric.buildActivity(Activity.class).setup();
            for (int i = 0; i < 200 && server.getPosts().isEmpty(); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertTrue(server.getPosts().get(0).body, server.getPosts().get(0).body.toLowerCase().contains("\"open\""));
        } finally {
            server.stop();
            SdkTests.resetSdk();
        }
    }

    @Test
    public void anAdListFromTheServedProvidersScriptIsFetchedAndReady() throws Exception {
        File root = new File(SdkTests.context().getCacheDir(), "ads");
        LoopbackServer server = new LoopbackServer(root);
        try {
            SdkManager sdk = SdkTests.startOnAd(server, root, "[{\"name\": \"feed\", \"type\": \"NATIVE\", \"placements\": [\"home_feed\"]}]",
                    "{campaign_id: 1, ad_id: 11, format: 'NATIVE_IMAGE', placement_groups: ['feed'], delivery_setting: {}, assets: {image: %s}}", "home_feed");
            RequestInfo request = new RequestInfo();
            request.setPlacement("home_feed");
            assertTrue(server.getRequests().toString(), sdk.hasAdsForRequest(request));
            assertTrue(server.getRequests().toString().contains("GET /ad.png"));
        } finally {
            server.stop();
            SdkTests.resetSdk();
        }
    }

    @Test
    public void anAdIsReadyOnATurkishDevice() throws Exception {
        // Turkish upper-cases "i" to a dotted capital, so names like "image" or "native_image"
        // must be matched without the device's locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        File root = new File(SdkTests.context().getCacheDir(), "ads_tr");
        LoopbackServer server = new LoopbackServer(root);
        try {
            SdkManager sdk = SdkTests.startOnAd(server, root, "[{\"name\": \"feed\", \"type\": \"native\", \"placements\": [\"home_feed\"]}]",
                    "{campaign_id: 1, ad_id: 11, format: 'native_image', placement_groups: ['feed'], delivery_setting: {}, assets: {image: %s}}", "home_feed");
            RequestInfo request = new RequestInfo();
            request.setPlacement("home_feed");
            assertTrue(server.getRequests().toString(), sdk.hasAdsForRequest(request));
        } finally {
            Locale.setDefault(locale);
            server.stop();
            SdkTests.resetSdk();
        }
    }
}
