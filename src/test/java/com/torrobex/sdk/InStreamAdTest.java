package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;

import com.elderix.sdk.SdkTests;
import com.pelvorix.stubs.LoopbackServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InStreamAdTest {
    @Test
    public void breakAtAPassedCuePointAsksForAnAdAndReportsNoFill() throws Exception {
        LoopbackServer server = InterstitialAdTest.startSdkOn(new File(SdkTests.context().getCacheDir(), "server"),
                "\"ad_breaks\": {\"instream\": {\"cue_points\": [{\"type\": 1, \"value\": 0, \"max_ad\": 1,"
                        + " \"cue_point\": {\"type\": 1, \"value\": 0}}, {\"type\": 1, \"value\": 30000}]}}, ");
        try {
            final List<String> calls = new ArrayList<String>();
            InStreamAdListener listener = (InStreamAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{InStreamAdListener.class}, (proxy, method, args) -> {
                        calls.add(method.getName() + (args.length > 1 && args[1] instanceof AdError ? " " + ((AdError) args[1]).getErrorCode() : ""));
                        return null;
                    });
            // The content plays at 10 s: the cue point at 0 has passed, the one at 30 s not yet.
            CEContentProgressProvider content = (CEContentProgressProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{CEContentProgressProvider.class}, (proxy, method, args) ->
                            method.getName().equals("isContentPlayerReady") ? (Object) true : (Object) 10000L);
            InStreamAd ad = new InStreamAd(SdkTests.context(), "instream", null, listener, content);
            ad.start();
            assertEquals("[0, 30000]", ad.getCuePoints().toString());
            for (int i = 0; i < 100 && calls.size() < 2; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertEquals("[onCuePointsReady, onAdError 103]", calls.toString());
            ad.destroy();
        } finally {
            server.stop();
            InterstitialAdTest.resetSdk();
        }
    }
}
