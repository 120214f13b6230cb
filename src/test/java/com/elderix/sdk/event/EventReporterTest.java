package com.elderix.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.pelvorix.stubs.LoopbackServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    @Test
    public void storedEventIsFlushedToTheEventServer() throws Exception {
        LoopbackServer server = new LoopbackServer(SdkTests.context().getCacheDir());
        try {
            AppConfig.setServer(server.getBaseUrl());
            CacheStore store = SdkTests.store(new EventDispatcher());
            store.applyAdServingConfig(new JSONObject("{\"event_flush_interval\": 1000}"));
            EventReporter reporter = new EventReporter();
            File dir = new File(SdkTests.context().getFilesDir(), "events");
            dir.mkdirs();
            reporter.initialize(null, null, dir, SdkTests.dataSource(store), false);
            reporter.reportOpen(1);
            reporter.initialize(new Handler(Looper.getMainLooper()), store.getServingConfig(), dir,
                    SdkTests.dataSource(store), false);
            ShadowLooper.idleMainLooper(store.getServingConfig().getFlushIntervalMs(), TimeUnit.MILLISECONDS);
            for (int i = 0; i < 100 && server.getPosts().isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(1, server.getPosts().size());
            JSONObject event = new JSONObject(server.getPosts().get(0).body).getJSONArray("events").getJSONObject(0);
            assertEquals("OPEN", event.getString("type").toUpperCase());
            assertTrue(server.getPosts().get(0).path.endsWith("/adcfg"));
        } finally {
            server.stop();
        }
    }
}
