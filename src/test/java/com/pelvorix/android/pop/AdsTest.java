package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.util.FileUtil;
import com.pelvorix.stubs.LoopbackServer;
import com.torrobex.sdk.Ad;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdListener;
import com.torrobex.sdk.AdProperty;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.DisplayAd;
import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.InterstitialAd;
import com.torrobex.sdk.InterstitialAdActivity;
import com.torrobex.sdk.NativeAd;
import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.RewardedVideoAd;
import com.torrobex.sdk.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The ad SDK as the program's application starts it, on a loopback server folder that holds the
 * README's ads: an interstitial, a rewarded and a native ad, each with a PNG, a banner, and
 * video ads (one MP4 file, played on Wi-Fi by the shadow media player).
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
      write(root, "1/index", "{\"version\": 1, \"pacing\": {}, \"viewability_tracking\": false, \"ad_source_token\": \"" + base + "/src\", \"page_hit\": {\"url\": \"" + base + "/placements\"}}");
      write(root, "placements", "{\"updated_time\": 1, \"groups\": [{\"name\": \"full\", \"type\": \"INTERSTITIAL\", \"blocking\": true,"
            + " \"placements\": [\"interstitial\"]}, {\"name\": \"feed\", \"type\": \"NATIVE\", \"blocking\": true, \"placements\": [\"home_feed\"]},"
            + " {\"name\": \"clip\", \"type\": \"NATIVE\", \"blocking\": true, \"placements\": [\"home_video\"]},"
            + " {\"name\": \"vpaid\", \"type\": \"NATIVE\", \"blocking\": true, \"placements\": [\"home_vpaid\"]},"
            + " {\"name\": \"reward\", \"type\": \"INTERSTITIAL\", \"group_type\": \"REWARDED_VIDEO\", \"blocking\": true, \"placements\": [\"rewarded\"]},"
            + " {\"name\": \"banner\", \"type\": \"CARD\", \"blocking\": true, \"placements\": [\"banner\"]},"
            + " {\"name\": \"banner_video\", \"type\": \"CARD\", \"blocking\": true, \"placements\": [\"display_video\"]},"
            + " {\"name\": \"reward_video\", \"type\": \"INTERSTITIAL\", \"group_type\": \"REWARDED_VIDEO\", \"blocking\": true, \"placements\": [\"rewarded_video\"]},"
            + " {\"name\": \"full_video\", \"type\": \"INTERSTITIAL\", \"blocking\": true, \"placements\": [\"interstitial_video\"]}]}");
      for(int group = 0; group < 100; group++) {
         write(root, "src/com.pelvorix.android.pop/" + group, "{\"providers\": [{\"id\": 5, \"type\": \"ADLIST\", \"url\": \"" + base + "/ads.js\", \"updated_time\": 1}]}");
      }
      try(FileOutputStream png = new FileOutputStream(new File(root, "ad.png"))) {
         Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
      }
      write(root, "ad.mp4", "not a real video");
      write(root, "vpaid.js", "function getVPAIDAd() { return {subscribe: function() {}, initAd: function() {}}; }");
      String image = "{type: 'IMAGE', updated_time: 1, size: " + new File(root, "ad.png").length() + ", width: 2, height: 2, url: '" + base + "/ad.png'}";
      String video = "video: {type: 'VIDEO', updated_time: 1, size: 16, duration: 3000, width: 1280, height: 720, url: '" + base + "/ad.mp4'}, cover: " + image;
      String click = "actions: {'*': {CLICK: {action: 'REDIRECT', inapp: true, value: 'http://ads.example/fresh'}}}";
      write(root, "ads.js", new JSONObject().put("script", "function getAdListTag(p) { host('emit', {type: 'UPDATE_AD_LIST', adlist: {count: 9, items: ["
            + "{campaign_id: 5, ad_id: 9, format: 'SPLASH2_IMAGE_GENERAL_P', placement_groups: ['full'], delivery_setting: {}, assets: {image1: " + image + "}},"
            + " {campaign_id: 7, ad_id: 11, format: 'SPLASH2_IMAGE_GENERAL_P', placement_groups: ['reward'], delivery_setting: {}, assets: {image1: " + image + "}},"
            + " {campaign_id: 8, ad_id: 12, format: 'NATIVE_VIDEO', placement_groups: ['clip'], delivery_setting: {}, assets: {cover: " + image + ","
            + " video: {type: 'VIDEO', updated_time: 1, size: 16, width: 320, height: 180, duration: 15000, url: '" + base + "/ad.mp4'}}},"
            + " {campaign_id: 9, ad_id: 13, format: 'NATIVE_VIDEO_VPAID', placement_groups: ['vpaid'], delivery_setting: {}, assets: {cover: " + image + ","
            + " vpaid: {type: 'REMOTE_FILE', size: " + new File(root, "vpaid.js").length() + ", url: '" + base + "/vpaid.js'},"
            + " video: {type: 'VIDEO', updated_time: 1, size: 16, width: 320, height: 180, duration: 15000, url: '" + base + "/ad.mp4'}}},"
            + " {campaign_id: 34, ad_id: 35, format: 'CARD_IMAGE_GENERAL', placement_groups: ['banner'], delivery_setting: {}, " + click + ", assets: {image1: " + image + "}},"
            + " {campaign_id: 36, ad_id: 37, format: 'CARD_VIDEO_GENERAL', placement_groups: ['banner_video'], delivery_setting: {}, assets: {" + video + "}},"
            + " {campaign_id: 30, ad_id: 31, format: 'SPLASH2_VIDEO_GENERAL', placement_groups: ['reward_video'], delivery_setting: {}, assets: {" + video + "}},"
            + " {campaign_id: 32, ad_id: 33, format: 'SPLASH2_VIDEO_GENERAL', placement_groups: ['full_video'], delivery_setting: {}, assets: {" + video + "}},"
            + " {campaign_id: 6, ad_id: 10, format: 'NATIVE_IMAGE', placement_groups: ['feed'], delivery_setting: {}, " + click + ","
            + " assets: {image1: " + image + ", icon1: " + image + ", title1: {type: 'TEXT', text: 'Fresh files'}}}]}}); host('emit', {type: 'READY'}); }").toString());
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

   /** The README's example: an interstitial shown in its activity, a rewarded video, a native ad bound to views. */
   static void example(Activity activity, final TextView title, final ImageView icon, final View card) {
      final InterstitialAd interstitial = new InterstitialAd(activity, "interstitial");
      interstitial.setAdListener(new InterstitialAd.InterstitialAdListener() {
         public void onAdLoaded(Ad ad) { print(ad); interstitial.show(); } // opens InterstitialAdActivity
         public void onError(Ad ad, AdError error) { Log.w("ads", error.getErrorMessage()); }
         public void onAdClicked(Ad ad) {} public void onAdImpression(Ad ad) {} public void onAdMute(Ad ad) {}
         public void onAdUnmute(Ad ad) {} public void onInterstitialDismissed(Ad ad) {} public void onInterstitialDisplayed(Ad ad) {}
         public void onVideoEnd(Ad ad) {} public void onVideoProgress(Ad ad, int elapsed, int total) {} public void onVideoStart(Ad ad) {}
      });
      RequestInfo request = new RequestInfo();
      request.setPlacement("interstitial");
      request.setTimeout(30000); // waits up to 30 s for the ad and its files
      interstitial.loadAd(request);

      RewardedVideoAd rewarded = new RewardedVideoAd(activity, "rewarded");
      rewarded.setAdListener(new RewardedVideoAd.RewardedVideoAdListener() {
         public void onAdLoaded(Ad ad) { print(ad); }
         public void onError(Ad ad, AdError error) { Log.w("ads", error.getErrorMessage()); }
         public void onAdClicked(Ad ad) {} public void onAdImpression(Ad ad) {} public void onAdMute(Ad ad) {} public void onAdUnmute(Ad ad) {}
         public void onRewarded(Ad ad) {} public void onRewardedVideoDismissed(Ad ad) {} public void onRewardedVideoDisplayed(Ad ad) {}
         public void onVideoEnd(Ad ad) {} public void onVideoProgress(Ad ad, int elapsed, int total) {} public void onVideoStart(Ad ad) {}
      });
      RequestInfo rewardedRequest = new RequestInfo();
      rewardedRequest.setPlacement("rewarded");
      rewardedRequest.setTimeout(30000);
      rewarded.loadAd(rewardedRequest);

      final NativeAd nativeAd = new NativeAd(activity, "home_feed");
      nativeAd.setAdListener(new AdListener() {
         public void onAdLoaded(Ad ad) {
            print(ad);
            title.setText(nativeAd.getAdTitle());
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), icon);
            nativeAd.registerViewForInteraction(card);
         }
         public void onError(Ad ad, AdError error) { Log.w("ads", error.getErrorMessage()); }
         public void onAdClicked(Ad ad) { Log.i("ads", "clicked " + ad.getCampaignId()); }
         public void onAdImpression(Ad ad) {} public void onAdMute(Ad ad) {} public void onAdUnmute(Ad ad) {}
         public void onVideoEnd(Ad ad) {} public void onVideoProgress(Ad ad, int elapsed, int total) {} public void onVideoStart(Ad ad) {}
      });
      RequestInfo nativeRequest = new RequestInfo();
      nativeRequest.setPlacement("home_feed");
      nativeRequest.setTimeout(30000);
      nativeAd.loadAd(nativeRequest);
   }

   /** Prints an ad's campaign id, ad id, seq num and video flag. */
   static void print(Ad ad) {
      Log.i("ads", ad.getCampaignId() + " " + ad.getAdId() + " " + ad.getAdSeqNum() + " " + ad.hasVideoContent());
   }

   /** The example prints each served ad; a tap on the laid-out native card opens the ad's link. */
   @Test
   public void readmeExamplePrintsTheServedAdsAndANativeTapOpensItsLink() throws Exception {
      ShadowStatFs.registerStats("/", 100000, 100000, 100000);
      Activity activity = LauncherTest.launch();
      TextView title = new TextView(activity);
      LinearLayout card = new LinearLayout(activity);
      card.addView(title);
      example(activity, title, new ImageView(activity), card);
      Intent shown = null;
      for(int i = 0; i < 300 && (shown == null || printed().size() < 3); i++) {
         idle(1);
         shown = shown != null ? shown : shadowOf(activity).getNextStartedActivity();
      }
      assertEquals("Fresh files", title.getText().toString());
      ViewGroup content = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup().get().findViewById(android.R.id.content);
      assertTrue(content.getChildAt(0) instanceof app.filetask.ViewableLayout);
      // campaign id, ad id, seq num (each the first of its placement) and video flag (image ads) as served
      assertEquals(new HashSet<>(Arrays.asList("5 9 1 false", "7 11 1 false", "6 10 1 false")), new HashSet<>(printed()));

      activity.addContentView(card, new ViewGroup.LayoutParams(300, 100));
      idle(1);
      card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 50, 0));
      card.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 150, 50, 0));
      for(int i = 0; i < 300 && (!printed().contains("clicked 6") || shadowOf(activity).peekNextStartedActivity() == null); i++) {
         idle(1); // the link opens from the SDK's scheduler thread
      }
      assertTrue(printed().contains("clicked 6"));
      Intent opened = shadowOf(activity).getNextStartedActivity();
      assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
      assertEquals("http://ads.example/fresh", opened.getStringExtra("mUrlPath"));
   }

   /** A banner given a size loads (its view built at that size); a tap on it opens the ad's link. */
   @Test
   public void aBannerGivenASizeLoadsAtThatSize() throws Exception {
      ShadowStatFs.registerStats("/", 100000, 100000, 100000);
      Activity activity = LauncherTest.launch();
      final List<String> calls = new ArrayList<>();
      DisplayAd banner = new DisplayAd(activity, "banner");
      banner.setAdSize(new CEAdSize(activity, 300, 150));
      banner.setAdListener(new AdListener() {
         public void onAdLoaded(Ad ad) { calls.add("loaded " + ad.getAdId()); }
         public void onError(Ad ad, AdError error) { calls.add("error " + error.getErrorCode()); }
         public void onAdClicked(Ad ad) { calls.add("clicked " + ad.getAdId()); }
         public void onAdImpression(Ad ad) {} public void onAdMute(Ad ad) {} public void onAdUnmute(Ad ad) {}
         public void onVideoEnd(Ad ad) {} public void onVideoProgress(Ad ad, int elapsed, int total) {} public void onVideoStart(Ad ad) {}
      });
      RequestInfo request = new RequestInfo();
      request.setPlacement("banner");
      request.setTimeout(30000);
      banner.loadAd(request);
      for(int i = 0; i < 300 && calls.isEmpty(); i++) {
         idle(1);
      }
      assertEquals(Arrays.asList("loaded 35"), calls);
      View view = banner.getView();
      activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      idle(3);
      assertEquals(300, view.getWidth());
      assertEquals(150, view.getHeight());
      view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 75, 0));
      view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 150, 75, 0));
      for(int i = 0; i < 300 && (calls.size() < 2 || shadowOf(activity).peekNextStartedActivity() == null); i++) {
         idle(1); // the link opens from the SDK's scheduler thread
      }
      assertEquals(Arrays.asList("loaded 35", "clicked 35"), calls);
      assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
   }

   /**
    * Video ads on Wi-Fi: a rewarded video reports its progress as elapsed of total and starts muted
    * (a tap on its speaker unmutes it); an interstitial asked for SILENT_START false starts with its
    * sound on (a tap on its speaker mutes it).
    */
   @Test
   public void videoAdsReportProgressAndStartSilentAsAsked() throws Exception {
      ShadowStatFs.registerStats("/", 100000, 100000, 100000);
      ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
      shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
      Activity activity = LauncherTest.launch();

      final List<String> calls = new ArrayList<>();
      RewardedVideoAd rewarded = new RewardedVideoAd(activity, "rewarded_video");
      rewarded.setAdListener(new RewardedVideoAd.RewardedVideoAdListener() {
         public void onAdLoaded(Ad ad) { calls.add("loaded"); }
         public void onError(Ad ad, AdError error) { calls.add("error " + error.getErrorCode()); }
         public void onVideoProgress(Ad ad, int elapsed, int total) { calls.add("progress " + elapsed + " of " + total); }
         public void onAdMute(Ad ad) { calls.add("mute"); } public void onAdUnmute(Ad ad) { calls.add("unmute"); }
         public void onAdClicked(Ad ad) {} public void onAdImpression(Ad ad) {} public void onRewarded(Ad ad) {}
         public void onRewardedVideoDismissed(Ad ad) {} public void onRewardedVideoDisplayed(Ad ad) {}
         public void onVideoEnd(Ad ad) {} public void onVideoStart(Ad ad) {}
      });
      RequestInfo request = new RequestInfo();
      request.setPlacement("rewarded_video");
      request.setTimeout(30000);
      rewarded.loadAd(request);
      for(int i = 0; i < 300 && calls.isEmpty(); i++) {
         idle(1);
      }
      assertEquals(Arrays.asList("loaded"), calls);
      rewarded.show();
      ViewGroup screen = playShown(activity);
      List<String> progress = new ArrayList<>();
      for(int i = 0; i < 10 && progress.size() < 2; i++) { // under load the second report may come a little later
         idle(i > 0 ? 1 : 0);
         progress = new ArrayList<>(calls);
         progress.removeIf(call -> !call.startsWith("progress "));
      }
      // elapsed of the video's 3000 ms, a second in
      assertTrue(calls.toString(), progress.size() > 1 && progress.get(1).matches("progress [1-9][0-9]* of 3000"));
      calls.clear();
      tapSpeaker(screen);
      calls.removeIf(call -> call.startsWith("progress ")); // the video plays on, past 2 s under load (each vsync moves the clock too)
      assertEquals(Arrays.asList("unmute"), calls);

      final List<String> sound = new ArrayList<>();
      final InterstitialAd interstitial = new InterstitialAd(activity, "interstitial_video", Collections.<String, Object>singletonMap(AdProperty.SILENT_START, false));
      interstitial.setAdListener(new InterstitialAd.InterstitialAdListener() {
         public void onAdLoaded(Ad ad) { interstitial.show(); }
         public void onAdMute(Ad ad) { sound.add("mute"); } public void onAdUnmute(Ad ad) { sound.add("unmute"); }
         public void onError(Ad ad, AdError error) { sound.add("error " + error.getErrorCode()); }
         public void onAdClicked(Ad ad) {} public void onAdImpression(Ad ad) {} public void onInterstitialDismissed(Ad ad) {}
         public void onInterstitialDisplayed(Ad ad) {} public void onVideoEnd(Ad ad) {}
         public void onVideoProgress(Ad ad, int elapsed, int total) {} public void onVideoStart(Ad ad) {}
      });
      RequestInfo interstitialRequest = new RequestInfo();
      interstitialRequest.setPlacement("interstitial_video");
      interstitialRequest.setTimeout(30000);
      interstitial.loadAd(interstitialRequest);
      tapSpeaker(playShown(activity));
      assertEquals(Arrays.asList("mute"), sound);
   }

   /** Opens the shown ad's screen once started and plays its video 1.5 s, the texture view drawing frames as a device's does. */
   private static ViewGroup playShown(Activity activity) throws Exception {
      for(int i = 0; i < 300 && (i < 3 || shadowOf(activity).peekNextStartedActivity() == null); i++) {
         idle(1);
      }
      InterstitialAdActivity screen = Robolectric.buildActivity(InterstitialAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
      ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
      TextureView video = null;
      for(int i = 0; i < layout.getChildCount(); i++) {
         video = layout.getChildAt(i) instanceof TextureView ? (TextureView) layout.getChildAt(i) : video;
      }
      SurfaceTexture texture = new SurfaceTexture(0);
      video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 180);
      for(int i = 0; i < 15; i++) {
         video.getSurfaceTextureListener().onSurfaceTextureUpdated(texture);
         idle(1);
      }
      return layout;
   }

   /** Taps the speaker at the video's corner (the layout that holds the speaker button). */
   private static void tapSpeaker(ViewGroup layout) throws Exception {
      for(int i = 0; i < layout.getChildCount(); i++) {
         View child = layout.getChildAt(i);
         if(child.getClass() == android.widget.RelativeLayout.class) {
            child.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            child.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
         }
      }
      idle(2);
   }

   /**
    * On Wi-Fi a native video ad put in a 300x150 MediaView shows its cover, keeps its cue point, reports its impression
    * and plays its 6 s clip, its progress the elapsed time of the clip's length; so does a video banner on the screen, played first.
    */
   @Test
   public void nativeVideoAdInAMediaViewAndAVideoBannerPlayTheirClip() throws Exception {
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
      NativeAd video = showOnWifi("home_video", "8 12 1 true");
      video.setCuePointProgressTime(5000);
      assertEquals(5000, video.getCuePointProgressTime());

      DisplayAd banner = new DisplayAd(media.getContext(), "display_video");
      banner.setAdSize(new CEAdSize(media.getContext(), 300, 170));
      banner.setAdListener(listener);
      RequestInfo request = new RequestInfo();
      request.setPlacement("display_video");
      request.setTimeout(30000);
      banner.loadAd(request);
      for(int i = 0; i < 300 && !printed().contains("36 37 1 true"); i++) {
         idle(1);
      }
      ((Activity) media.getContext()).addContentView(banner.getView(), new ViewGroup.LayoutParams(300, 170));
      banner.play();
      idle(5);
      assertRisingProgress(drawFrames((ViewGroup) banner.getView()));

      media.play();
      for(int i = 0; i < 300 && (i < 5 || !printed().contains("impression 8")); i++) {
         idle(1);
      }
      assertTrue(printed().toString(), printed().contains("impression 8"));
      assertRisingProgress(drawFrames(media));
   }

   /** Feeds the TextureView under root a frame each 100 ms for 4 s (5 s if it has not yet reported thrice) and gives the progress it reported meanwhile. */
   private static List<String> drawFrames(ViewGroup root) throws Exception {
      ShadowLog.clear();
      List<View> views = new ArrayList<>(Collections.singleton(root));
      for(int i = 0; i < views.size(); i++) {
         for(int j = 0; views.get(i) instanceof ViewGroup && j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
            views.add(((ViewGroup) views.get(i)).getChildAt(j));
         }
      }
      views.removeIf(view -> !(view instanceof TextureView));
      TextureView video = (TextureView) views.get(0);
      SurfaceTexture texture = new SurfaceTexture(0);
      video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 300, 150);
      List<String> progress = new ArrayList<>();
      for(int i = 0; i < 50 && (i < 40 || progress.size() < 3); i++) { // a few frames more if the clip started late
         video.getSurfaceTextureListener().onSurfaceTextureUpdated(texture);
         idle(1);
         progress = printed();
         progress.removeIf(line -> !line.startsWith("progress "));
      }
      return progress;
   }

   /** The clip's elapsed time rises, seconds into its 6000 ms, each report of that length. */
   private static void assertRisingProgress(List<String> progress) {
      int last = -1;
      for(String line : progress) {
         String[] words = line.split(" ");
         assertEquals(line, "6000", words[3]);
         assertTrue(progress.toString(), Integer.parseInt(words[1]) > last);
         last = Integer.parseInt(words[1]);
      }
      assertTrue(progress.toString(), progress.size() > 2 && last >= 2000);
   }

   /** README's native image ad (its picture served as image1) shows the picture in a 300x150 MediaView. */
   @Test
   public void nativeImageAdInAMediaViewShowsItsPicture() throws Exception {
      showOnWifi("home_feed", "6 10 1 false");
   }

   /**
    * A VPAID video ad is served on a fast network only, as the SDK learns it from Android's connectivity broadcast:
    * on Wi-Fi it fetches its script and, in a MediaView, shows its cover and reports its impression.
    */
   @Test
   public void vpaidVideoAdOnWifiShowsItsCoverInAMediaView() throws Exception {
      showOnWifi("home_vpaid", "9 13 1 true");
      assertTrue(server.getRequests().toString(), server.getRequests().contains("GET /vpaid.js"));
      media.play();
      idle(5);
      assertTrue(printed().toString(), printed().contains("impression 9"));
   }

   // From the launcher on Wi-Fi (told as Android tells it, by its connectivity broadcast), the placement's native ad is
   // loaded, printed as expected, and put in a 300x150 MediaView (media), which shows its picture (a video ad's cover).
   private NativeAd showOnWifi(String placement, String printedAs) throws Exception {
      ShadowStatFs.registerStats("/", 100000, 100000, 100000);
      Activity activity = LauncherTest.launch();
      shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
      activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      final NativeAd ad = new NativeAd(activity, placement);
      ad.setAdListener(listener);
      RequestInfo request = new RequestInfo();
      request.setPlacement(placement);
      request.setTimeout(30000);
      ad.loadAd(request);
      for(int i = 0; i < 300 && !printed().contains(printedAs); i++) {
         idle(1);
      }
      assertTrue(printed().toString(), printed().contains(printedAs));

      media = new NativeAd.MediaView(activity);
      media.setLayoutParams(new ViewGroup.LayoutParams(300, 150));
      media.setNativeAd(ad);
      activity.addContentView(media, media.getLayoutParams());
      idle(5);
      ImageView picture = null;
      for(int i = 0; i < media.getChildCount(); i++) {
         picture = media.getChildAt(i).getClass() == ImageView.class ? (ImageView) media.getChildAt(i) : picture;
      }
      assertTrue(picture.getDrawable() != null);
      return ad;
   }

   private NativeAd.MediaView media;

   /** Prints each loaded ad, its impression and its video's progress. */
   private final AdListener listener = new AdListener() {
      public void onAdLoaded(Ad ad) { print(ad); }
      public void onError(Ad ad, AdError error) { Log.w("ads", error.getErrorMessage()); }
      public void onAdImpression(Ad ad) { Log.i("ads", "impression " + ad.getCampaignId()); }
      public void onVideoProgress(Ad ad, int elapsed, int total) { Log.i("ads", "progress " + elapsed + " of " + total); }
      public void onAdClicked(Ad ad) {} public void onAdMute(Ad ad) {} public void onAdUnmute(Ad ad) {}
      public void onVideoEnd(Ad ad) {} public void onVideoStart(Ad ad) {}
   };

   private static List<String> printed() {
      List<String> lines = new ArrayList<>();
      for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("ads")) {
         lines.add(item.msg);
      }
      return lines;
   }
}
