package com.torrobex.sdk;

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
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.util.FileUtil;
import com.elderix.sdk.util.StorageManager;
import com.pelvorix.android.pop.LauncherTest;
import com.pelvorix.stubs.LoopbackServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Ad breaks of content that plays at 10 s, on the SDK of a loopback server with no ad list: the
 * breaks at 0 and 5 s have passed, the one at 30 s not yet. And one break played from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class InStreamAdTest {
    private static final String BREAKS = "{\"cue_points\": [{\"type\": 1, \"value\": 0, \"max_ad\": 1,"
            + " \"cue_point\": {\"type\": 1, \"value\": 0}}, {\"type\": 1, \"value\": 5000}, {\"type\": 1, \"value\": 30000}]}";
    private LoopbackServer server;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startSdk() throws Exception {
        // "stray" has breaks but is no placement of the SDK.
        server = InterstitialAdTest.startSdkOn(new File(SdkTests.context().getCacheDir(), "server"),
                "\"ad_breaks\": {\"instream\": " + BREAKS + ", \"stray\": " + BREAKS + "}, ");
    }

    @After
    public void stopSdk() throws Exception {
        app.filetask.SceneSchedulerTest.forgetStatsSingletons();
        server.stop();
        InterstitialAdTest.resetSdk();
    }

    private InStreamAd start(String placement) throws Exception {
        return start(SdkTests.context(), placement, 10000L);
    }

    private InStreamAd start(Context context, String placement, long contentPosition) throws Exception {
        InStreamAdListener listener = (InStreamAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{InStreamAdListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args.length > 1 && args[1] instanceof AdError ? " " + ((AdError) args[1]).getErrorCode()
                            : method.getName().equals("onRequestContentResume") ? " " + args[1] : ""));
                    return null;
                });
        CEContentProgressProvider content = (CEContentProgressProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CEContentProgressProvider.class}, (proxy, method, args) ->
                        method.getName().equals("isContentPlayerReady") ? (Object) true : (Object) contentPosition);
        InStreamAd ad = new InStreamAd(context, placement, null, listener, content);
        ad.start();
        assertEquals("[0, 5000, 30000]", ad.getCuePoints().toString());
        idleUntil(2);
        return ad;
    }

    private void idleUntil(int count) throws InterruptedException {
        idleUntil(count, 300);
    }

    private void idleUntil(int count, int steps) throws InterruptedException {
        for (int i = 0; i < steps && calls.size() < count; i++) {
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            Thread.sleep(300);
        }
    }

    @Test
    public void eachPassedCuePointAsksForAnAdAndReportsNoFill() throws Exception {
        InStreamAd ad = start("instream");
        // The host ends the failed break; the next passed cue point gets its own.
        ad.stop();
        idleUntil(3);
        assertEquals("[onCuePointsReady, onAdError 103, onAdError 103]", calls.toString());
        ad.destroy();
    }

    @Test
    public void fatalErrorEndsTheFollowingOfCuePoints() throws Exception {
        InStreamAd ad = start("stray");
        ad.stop();
        // No further break within ten seconds of the content.
        idleUntil(3, 10);
        assertEquals("[onCuePointsReady, onAdError 106]", calls.toString());
        ad.destroy();
    }

    /**
     * From the launcher on Wi-Fi, a duration break (type 2) of 1 s at 0 plays its 3 s video ad and, its time spent a
     * second into the video, asks the host to resume its content with the video's 2 s left (AdBreakMgr's progress
     * time), before the video ends.
     */
    @Test
    public void aDurationBreakResumesTheContentOnceItsTimeIsSpent() throws Exception {
        server.stop();
        File root = java.nio.file.Files.createTempDirectory("ads").toFile();
        server = new LoopbackServer(root);
        String base = server.getBaseUrl();
        write(root, "api/1/geoinfo", "{\"geo_group\": \"tw\", \"geo_id\": 7}");
        write(root, "1/index", "{\"version\": 1, \"pacing\": {}, \"viewability_tracking\": false, \"ad_source_token\": \"" + base + "/src\","
                + " \"ad_breaks\": {\"instream\": " + BREAKS.replace("\"type\": 1, \"value\": 0, \"max_ad\": 1", "\"type\": 2, \"value\": 0, \"duration\": 1000")
                + "}, \"page_hit\": {\"url\": \"" + base + "/placements\"}}");
        write(root, "placements", "{\"updated_time\": 1, \"groups\": [{\"name\": \"stream\", \"type\": \"CARD\", \"group_type\": \"INSTREAM_VIDEO\","
                + " \"blocking\": true, \"placements\": [\"instream\"]}]}");
        for (int group = 0; group < 100; group++) {
            write(root, "src/com.pelvorix.android.pop/" + group, "{\"providers\": [{\"id\": 5, \"type\": \"ADLIST\", \"url\": \"" + base + "/ads.js\", \"updated_time\": 1}]}");
        }
        try (FileOutputStream png = new FileOutputStream(new File(root, "ad.png"))) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        write(root, "ad.mp4", "not a real video");
        write(root, "ads.js", new JSONObject().put("script", "function getAdListTag(p) { host('emit', {type: 'UPDATE_AD_LIST', adlist: {count: 1, items: ["
                + "{campaign_id: 40, ad_id: 41, format: 'CARD_VIDEO_GENERAL', placement_groups: ['stream'], delivery_setting: {}, assets: {"
                + "video: {type: 'VIDEO', updated_time: 1, size: 16, duration: 3000, width: 1280, height: 720, url: '" + base + "/ad.mp4'},"
                + " cover: {type: 'IMAGE', updated_time: 1, size: " + new File(root, "ad.png").length() + ", width: 2, height: 2, url: '" + base + "/ad.png'}}}]}});"
                + " host('emit', {type: 'READY'}); }").toString());
        AppConfig.setServer(base);
        java.nio.file.Files.walk(new File(StorageManager.getInstance(SdkTests.context()).getDirectory()).toPath())
                .sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        InterstitialAdTest.resetSdk(); // and the config that the SDK kept from the server of startSdk
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity activity = LauncherTest.launch();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 100 && !(I2WAPI.isSdkReady(activity) && server.getRequests().contains("GET /ad.mp4")); i++) {
            idleUntil(Integer.MAX_VALUE, 1); // the SDK starts anew on this server and fetches the ad's files on Wi-Fi
        }
        idleUntil(Integer.MAX_VALUE, 2);

        InStreamAd ad = start(activity, "instream", 1000L);
        assertEquals(server.getRequests().toString(), "[onCuePointsReady, onRequestContentPause]", calls.toString());
        activity.addContentView(ad.getAdView(), new ViewGroup.LayoutParams(300, 170));
        ad.play();
        List<View> views = new ArrayList<View>(Collections.singleton(ad.getAdView()));
        for (int i = 0; i < views.size(); i++) {
            for (int j = 0; views.get(i) instanceof ViewGroup && j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                views.add(((ViewGroup) views.get(i)).getChildAt(j));
            }
        }
        views.removeIf(view -> !(view instanceof TextureView));
        TextureView video = (TextureView) views.get(0);
        SurfaceTexture texture = new SurfaceTexture(0);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 300, 170);
        for (int i = 0; i < 40 && !calls.contains("onVideoEnd"); i++) {
            video.getSurfaceTextureListener().onSurfaceTextureUpdated(texture); // a frame drawn, as a device's texture does
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        List<String> resumed = new ArrayList<String>(calls.subList(0, calls.indexOf("onVideoEnd")));
        resumed.removeIf(call -> !call.startsWith("onRequestContentResume "));
        assertEquals(calls.toString(), 1, resumed.size());
        assertTrue(calls.toString(), Long.parseLong(resumed.get(0).split(" ")[1]) > 1000);
        ad.destroy();
    }

    private static void write(File root, String path, String content) {
        new File(root, path).getParentFile().mkdirs();
        FileUtil.writeFile(new File(root, path).getPath(), content);
    }
}
