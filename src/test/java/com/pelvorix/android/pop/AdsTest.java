package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.util.FileUtil;
import com.pelvorix.stubs.LoopbackServer;
import com.torrobex.sdk.Ad;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdListener;
import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.InterstitialAd;
import com.torrobex.sdk.InterstitialAdActivity;
import com.torrobex.sdk.NativeAd;
import com.torrobex.sdk.RequestInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The ad SDK as the program's application starts it, on a loopback server folder that holds the
 * README's ads: an interstitial and a native ad, both with a PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
   private static LoopbackServer server;

   /** Fills the folder and points the SDK at it before the application starts. */
   @BeforeClass
   public static void serveAds() throws Exception {
      File root = Files.createTempDirectory("ads").toFile();
      server = new LoopbackServer(root);
      String base = server.getBaseUrl();
      write(root, "api/1/geoinfo", "{\"geo_group\": \"tw\", \"geo_id\": 7}");
      write(root, "1/index", "{\"version\": 1, \"pacing\": {}, \"ad_source_token\": \"" + base + "/src\", \"page_hit\": {\"url\": \"" + base + "/placements\"}}");
      write(root, "placements", "{\"updated_time\": 1, \"groups\": [{\"name\": \"full\", \"type\": \"INTERSTITIAL\", \"blocking\": true,"
            + " \"placements\": [\"interstitial\"]}, {\"name\": \"feed\", \"type\": \"NATIVE\", \"blocking\": true, \"placements\": [\"home_feed\"]}]}");
      for(int group = 0; group < 100; group++) {
         write(root, "src/com.pelvorix.android.pop/" + group, "{\"providers\": [{\"id\": 5, \"type\": \"ADLIST\", \"url\": \"" + base + "/ads.js\", \"updated_time\": 1}]}");
      }
      try(FileOutputStream png = new FileOutputStream(new File(root, "ad.png"))) {
         Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
      }
      String image = "{type: 'IMAGE', updated_time: 1, size: " + new File(root, "ad.png").length() + ", width: 2, height: 2, url: '" + base + "/ad.png'}";
      write(root, "ads.js", new JSONObject().put("script", "function getAdListTag(p) { host('emit', {type: 'UPDATE_AD_LIST', adlist: {count: 2, items: ["
            + "{campaign_id: 5, ad_id: 9, format: 'SPLASH2_IMAGE_GENERAL_P', placement_groups: ['full'], delivery_setting: {}, assets: {image1: " + image + "}},"
            + " {campaign_id: 6, ad_id: 10, format: 'NATIVE_IMAGE', placement_groups: ['feed'], delivery_setting: {},"
            + " assets: {image: " + image + ", icon1: " + image + ", title1: {type: 'TEXT', text: 'Fresh files'}}}]}}); host('emit', {type: 'READY'}); }").toString());
      AppConfig.setServer(base);
      SdkTests.resetSdk();
   }

   private static void write(File root, String path, String content) {
      new File(root, path).getParentFile().mkdirs();
      FileUtil.writeFile(new File(root, path).getPath(), content);
   }

   @After
   public void forgetSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
      SdkTests.resetSdk(); // the next test's application starts its own
   }

   private static void idle(int times) throws Exception {
      for(int i = 0; i < times; i++) {
         ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
         Thread.sleep(20);
      }
   }

   /** With the main window in front, a preloaded placement's ad fetches its PNG and gets ready. */
   @Test
   public void preloadedAdIsFetchedWithTheWindowInFront() throws Exception {
      ShadowStatFs.registerStats("/", 100000, 100000, 100000); // room for the ad's files
      Activity activity = LauncherTest.launch();
      I2WAPI.preload(activity, "home_feed");
      for(int i = 0; i < 300 && !I2WAPI.hasReadyAd(activity, "home_feed"); i++) {
         idle(1);
      }
      assertTrue(server.getRequests().toString(), I2WAPI.hasReadyAd(activity, "home_feed"));
      assertTrue(server.getRequests().toString(), server.getRequests().contains("GET /ad.png"));
   }
}
