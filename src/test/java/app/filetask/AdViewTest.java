package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.FormatRegistry;
import com.elderix.sdk.util.FileUtil;
import com.elderix.sdk.util.StorageManager;
import com.pelvorix.stubs.LoopbackServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The ad views of the started SDK, reached by format as the SDK reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private LoopbackServer server;

    @Before
    public void startSdk() throws Exception {
        File root = new File(SdkTests.context().getCacheDir(), "server");
        new File(root, "1").mkdirs();
        FileUtil.writeFile(new File(root, "1/index").getPath(), "{\"version\": 1}");
        server = new LoopbackServer(root);
        AppConfig.setServer(server.getBaseUrl());
        reset(); // the application's start (I2WAPI.init) made one already, on its own server
        SdkManager sdk = SdkManager.getInstance(SdkTests.context());
        for (int i = 0; i < 200 && (sdk.getServingConfig() == null || !sdk.isInitialized()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @After
    public void stopSdk() throws Exception {
        server.stop();
        reset();
    }

    private static void reset() throws Exception {
        java.lang.reflect.Field instance = SdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // its storage folder too: the first test's, where that test's config is cached
        java.lang.reflect.Field storage = com.elderix.sdk.util.StorageManager.class.getDeclaredField("instance");
        storage.setAccessible(true);
        storage.set(null, null);
    }

    @Test
    public void anImageCardShowsItsDownloadedImage() throws Exception {
        String dir = StorageManager.getInstance(SdkTests.context()).getDirectory();
        try (FileOutputStream out = new FileOutputStream(dir + "card.png")) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AdUnit ad = AdUnit.fromJson(new JSONObject("{\"campaign_id\": 5, \"ad_id\": 9, \"format\": \"CARD_IMAGE_GENERAL\","
                + "\"assets\": {\"image1\": {\"type\": \"IMAGE\", \"url\": \"file:///ads/card.png\", \"width\": 640,"
                + " \"height\": 320, \"size\": 100, \"updated_time\": 1}}}"));
        BaseAdView view = FormatRegistry.getFactory(ad.getFormat()).createView(SdkTests.context(), AdFormat.NATIVE, ad, null);
        assertEquals(ImageAdView.class, view.getClass());

        view.markSized(600);
        ImageView image = firstImage(view.getView());
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The card fits the screen's width (320 here) and keeps the image's 2:1 shape.
        assertEquals(320, view.getAdWidth());
        assertEquals(160, view.getAdHeight());
    }

    @Test
    public void aSplashVideoTakesTheEndCardOfItsShape() throws Exception {
        String video = "\"video\": {\"type\": \"VIDEO\", \"url\": \"file:///ads/v.mp4\", \"size\": 100, \"updated_time\": 1,"
                + " \"duration\": 15000, ";
        AdUnit wide = AdUnit.fromJson(new JSONObject("{\"campaign_id\": 5, \"ad_id\": 9, \"format\": \"SPLASH2_VIDEO_GENERAL\","
                + "\"effect_setting\": {\"engage_area\": {\"x\": 100, \"y\": 50, \"width\": 200, \"height\": 80}},"
                + "\"assets\": {" + video + "\"width\": 1280, \"height\": 720}}}"));
        BaseAdView landscape = FormatRegistry.getFactory(wide.getFormat()).createView(SdkTests.context(), AdFormat.SPLASH, wide, null);
        assertEquals(EngageEndCardView.class, landscape.getClass());
        ViewableLayout container = new ViewableLayout(SdkTests.context());
        landscape.setContainer(container);
        // The engage area is given for a 720 px high video and follows the video's scaled height.
        android.widget.ImageButton engage = first(container, android.widget.ImageButton.class);
        float ratio = landscape.getAdHeight() / 720f;
        assertEquals((int) (200 * ratio), engage.getLayoutParams().width);
        assertEquals((int) (50 * ratio), ((android.widget.RelativeLayout.LayoutParams) engage.getLayoutParams()).topMargin);

        AdUnit tall = AdUnit.fromJson(new JSONObject("{\"campaign_id\": 6, \"ad_id\": 10, \"format\": \"SPLASH2_VIDEO_GENERAL\","
                + "\"assets\": {" + video + "\"width\": 720, \"height\": 1280}}}"));
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BaseAdView portrait = FormatRegistry.getFactory(tall.getFormat()).createView(activity, AdFormat.SPLASH, tall, null);
        assertEquals(TouchableEndCardView.class, portrait.getClass());
        portrait.setContainer(new ViewableLayout(activity));
        // Its close button leaves the ad.
        first(portrait.getView(), android.widget.ImageButton.class).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRewardedVideoFitsItsScreenAndKeepsItsEndCardForTheEnd() throws Exception {
        AdUnit ad = AdUnit.fromJson(new JSONObject("{\"campaign_id\": 7, \"ad_id\": 11, \"format\": \"SPLASH2_VIDEO_ENDCARD\","
                + "\"assets\": {\"video\": {\"type\": \"VIDEO\", \"url\": \"file:///ads/r.mp4\", \"size\": 100, \"updated_time\": 1,"
                + " \"duration\": 30000, \"width\": 1280, \"height\": 720}, \"call_to_action\": {\"type\": \"TEXT\", \"text\": \"Install\"}}}"));
        BaseAdView view = FormatRegistry.getFactory(ad.getFormat()).createView(SdkTests.context(), AdFormat.SPLASH, ad, null);
        assertEquals(RewardedEndCardView.class, view.getClass());
        // A landscape video grows to the splash area's width and keeps its 16:9 shape.
        int width = com.elderix.sdk.cache.SplashConfig.getInstance(SdkTests.context()).getContentWidth();
        assertEquals(width, view.getAdWidth());
        assertEquals(width * 720 / 1280, view.getAdHeight());

        ViewableLayout container = new ViewableLayout(SdkTests.context());
        view.setContainer(container);
        android.widget.TextView cta = first(container, android.widget.TextView.class);
        assertEquals("Install", cta.getText().toString());
        assertEquals(android.view.View.GONE, ((android.view.View) cta.getParent()).getVisibility());
    }

    @Test
    public void aWebSplashShowsItsPageAndOpensItsLinksOnceLoaded() throws Exception {
        AdUnit ad = AdUnit.fromJson(new JSONObject("{\"campaign_id\": 8, \"ad_id\": 12, \"format\": \"SPLASH2_WEBVIEW\","
                + "\"assets\": {\"page\": {\"type\": \"TEXT_FILE\", \"text\": \"<a href='http://a.test/x'>x</a>\", \"extension\": \"html\"}}}"));
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BaseAdView view = FormatRegistry.getFactory(ad.getFormat()).createView(activity, AdFormat.SPLASH, ad, null);
        assertEquals(SkipButtonView.class, view.getClass());
        view.setContainer(new ViewableLayout(activity));
        android.webkit.WebView web = first(view.getView(), android.webkit.WebView.class);
        String page = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("file://" + StorageManager.getInstance(activity).getDirectory()) && page.endsWith(".html"));

        android.webkit.WebViewClient client = org.robolectric.Shadows.shadowOf(web).getWebViewClient();
        // While the page loads, its own redirects stay in the web view.
        assertEquals(false, client.shouldOverrideUrlLoading(web, "http://a.test/x"));
        client.onPageFinished(web, page);
        // Once it is shown, a link is the ad's click: it opens outside.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://a.test/x"));
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("http://a.test/x", opened.getDataString());
    }

    private static <T> T first(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = first(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ImageView firstImage(android.view.View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ImageView found = firstImage(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
