package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;

import com.elderix.sdk.SdkTests;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Ad breaks of content that plays at 10 s, on the SDK of a loopback server with no ad list: the
 * breaks at 0 and 5 s have passed, the one at 30 s not yet.
 */
@RunWith(RobolectricTestRunner.class)
public class InStreamAdTest {
    private static final String BREAKS = "{\"cue_points\": [{\"type\": 1, \"value\": 0, \"max_ad\": 1,"
            + " \"cue_point\": {\"type\": 1, \"value\": 0}}, {\"type\": 1, \"value\": 5000}, {\"type\": 1, \"value\": 30000}]}";
    private LoopbackServer server;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void startSdk() throws Exception {
        // "stray" has breaks but is no placement of the SDK.
        server = InterstitialAdTest.startSdkOn(new File(SdkTests.context().getCacheDir(), "server"),
                "\"ad_breaks\": {\"instream\": " + BREAKS + ", \"stray\": " + BREAKS + "}, ");
    }

    @After
    public void stopSdk() throws Exception {
        server.stop();
        InterstitialAdTest.resetSdk();
    }

    private InStreamAd start(String placement) throws Exception {
        InStreamAdListener listener = (InStreamAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{InStreamAdListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args.length > 1 && args[1] instanceof AdError ? " " + ((AdError) args[1]).getErrorCode() : ""));
                    return null;
                });
        CEContentProgressProvider content = (CEContentProgressProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CEContentProgressProvider.class}, (proxy, method, args) ->
                        method.getName().equals("isContentPlayerReady") ? (Object) true : (Object) 10000L);
        InStreamAd ad = new InStreamAd(SdkTests.context(), placement, null, listener, content);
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
}
