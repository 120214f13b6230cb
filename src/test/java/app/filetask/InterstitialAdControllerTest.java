package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.elderix.sdk.SdkTests;
import com.pelvorix.stubs.LoopbackServer;
import com.torrobex.sdk.InterstitialAd;
import com.torrobex.sdk.InterstitialAdActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
// A plain application: only the test starts the SDK, so no second one reads the loopback server.
@Config(application = Application.class)
public class InterstitialAdControllerTest {
    @Test
    public void loadedAdIsShownInItsActivityUntilClosed() throws Exception {
        File root = new File(SdkTests.context().getCacheDir(), "ads");
        LoopbackServer server = new LoopbackServer(root);
        try {
            SdkTests.startOnAd(server, root, "[{\"name\": \"full\", \"type\": \"INTERSTITIAL\", \"placements\": [\"interstitial\"]}]",
                    "{campaign_id: 5, ad_id: 9, format: 'SPLASH2_IMAGE_GENERAL_P', placement_groups: ['full'], delivery_setting: {},"
                    + " assets: {image1: %s}}", "interstitial");
            final List<String> calls = new ArrayList<String>();
            InterstitialAd.InterstitialAdListener listener = (InterstitialAd.InterstitialAdListener) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class[]{InterstitialAd.InterstitialAdListener.class},
                    (proxy, method, args) -> calls.add(method.getName()) ? null : null);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            InterstitialAd ad = new InterstitialAd(host, "interstitial");
            ad.setAdListener(listener);
            ad.loadAd(0, null);
            for (int i = 0; i < 100 && calls.isEmpty(); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            ad.show();

            Intent shown = shadowOf(host).getNextStartedActivity();
            ActivityController<InterstitialAdActivity> screen = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
            ViewGroup content = screen.get().findViewById(android.R.id.content);
            assertTrue(content.getChildAt(0) instanceof ViewableLayout);

            ad.close();
            assertTrue(screen.get().isFinishing());
            screen.pause().stop().destroy();
            assertEquals("[onAdLoaded, onAdImpression, onInterstitialDisplayed, onInterstitialDismissed]", calls.toString());
        } finally {
            server.stop();
            SdkTests.resetSdk();
        }
    }
}
