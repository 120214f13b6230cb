package com.elderix.sdk.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.util.FileUtil;
import com.pelvorix.stubs.LoopbackServer;
import com.torrobex.sdk.RequestInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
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
            reset(); // the application's start (I2WAPI.init) made one already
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
            reset();
        }
    }

    @Test
    public void anAdListFromTheServedProvidersScriptIsFetchedAndReady() throws Exception {
        File root = new File(SdkTests.context().getCacheDir(), "ads");
        LoopbackServer server = new LoopbackServer(root);
        try {
            String base = server.getBaseUrl();
            // The ad source config is served per user group: the group this install drew.
            int group = SdkTests.store(new EventDispatcher()).getUserGroup();
            write(root, "api/1/geoinfo", "{\"geo_group\": \"tw\", \"geo_id\": 7}");
            write(root, "1/index", "{\"version\": 3, \"pacing\": {}, \"ad_source_token\": \"" + base + "/src\","
                    + " \"page_hit\": {\"url\": \"" + base + "/ph\"}}");
            write(root, "ph", "{\"updated_time\": 1, \"groups\": [{\"name\": \"feed\", \"type\": \"NATIVE\", \"placements\": [\"home_feed\"]}]}");
            write(root, "src/" + SdkTests.context().getPackageName() + "/" + group, "{\"providers\": [{\"id\": 5,"
                    + " \"type\": \"ADLIST\", \"url\": \"" + base + "/list.js\", \"updated_time\": 1}]}");
            try (FileOutputStream png = new FileOutputStream(new File(root, "ad.png"))) {
                Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            String ad = "{campaign_id: 1, ad_id: 11, format: 'NATIVE_IMAGE', placement_groups: ['feed'], delivery_setting: {},"
                    + " assets: {image: {type: 'IMAGE', updated_time: 1, size: " + new File(root, "ad.png").length() + ", width: 2, height: 2, url: '" + base + "/ad.png'}}}";
            write(root, "list.js", new JSONObject().put("script", "function getAdListTag(p) {"
                    + " host('emit', {type: 'UPDATE_AD_LIST', adlist: {count: 1, items: [" + ad + "]}}); host('emit', {type: 'READY'}); }").toString());
            ShadowStatFs.registerStats("/", 100000, 100000, 100000); // room for the ad's files
            AppConfig.setServer(base);
            reset();
            SdkManager sdk = SdkManager.getInstance(SdkTests.context());
            RequestInfo request = new RequestInfo();
            request.setPlacement("home_feed");
            for (int i = 0; i < 300 && !sdk.hasAdsForRequest(request); i++) {
                if (sdk.isInitialized() && i % 20 == 0) {
                    sdk.preloadRequests(new RequestInfo[]{request}, 0);
                }
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertTrue(server.getRequests().toString(), sdk.hasAdsForRequest(request));
            assertTrue(server.getRequests().toString().contains("GET /ad.png"));
        } finally {
            server.stop();
            reset();
        }
    }

    private static void write(File root, String path, String content) {
        new File(root, path).getParentFile().mkdirs();
        FileUtil.writeFile(new File(root, path).getPath(), content);
    }

    private static void reset() throws Exception {
        java.lang.reflect.Field instance = SdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // its storage folder too: the first test's, where that test's config is cached
        java.lang.reflect.Field storage = com.elderix.sdk.util.StorageManager2.class.getDeclaredField("instance");
        storage.setAccessible(true);
        storage.set(null, null);
    }
}
