package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.model.AdUnit;
import com.pelvorix.stubs.LoopbackServer;
import com.torrobex.sdk.InterstitialAd;
import com.torrobex.sdk.InterstitialAdActivity;
import com.torrobex.sdk.InterstitialAdTest;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdControllerTest {
    @Test
    public void loadedAdIsShownInItsActivityUntilClosed() throws Exception {
        LoopbackServer server = InterstitialAdTest.startSdkOn(new File(SdkTests.context().getCacheDir(), "server"), "");
        try {
            final List<String> calls = new ArrayList<String>();
            InterstitialAd.__InterstitialAdListener listener = (InterstitialAd.__InterstitialAdListener) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class[]{InterstitialAd.__InterstitialAdListener.class},
                    (proxy, method, args) -> calls.add(method.getName()) ? null : null);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            InterstitialAdController controller = new InterstitialAdController(host, null);
            controller.adData = AdUnit.fromJson(new JSONObject("{\"campaign_id\": 5, \"ad_id\": 9, \"format\": \"SPLASH2_IMAGE_GENERAL_P\","
                    + "\"assets\": {\"image1\": {\"type\": \"IMAGE\", \"url\": \"file:///ads/full.png\", \"width\": 320,"
                    + " \"height\": 480, \"size\": 100, \"updated_time\": 1}}}"));
            controller.setAdListener(listener);
            controller.show();

            Intent shown = shadowOf(host).getNextStartedActivity();
            ActivityController<InterstitialAdActivity> screen = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
            ViewGroup content = screen.get().findViewById(android.R.id.content);
            assertTrue(content.getChildAt(0) instanceof ViewableLayout);

            controller.closeAd(host);
            assertTrue(screen.get().isFinishing());
            screen.pause().stop().destroy();
            assertEquals("[onAdLoaded, onAdImpression, onInterstitialDisplayed, onInterstitialDismissed]", calls.toString());
        } finally {
            server.stop();
            InterstitialAdTest.resetSdk();
        }
    }
}
