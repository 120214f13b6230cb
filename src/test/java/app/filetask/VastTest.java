package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.elderix.sdk.util.FileUtil;
import com.pelvorix.stubs.LoopbackServer;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * VAST documents served by the loopback server: fetched through their wrappers, parsed, and their
 * tracking fired back at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class VastTest {
    private File root;
    private LoopbackServer server;
    private CacheStore store;
    private HttpTaskRunner runner;

    @Before
    public void serve() throws Exception {
        root = new File(SdkTests.context().getCacheDir(), "vast");
        root.mkdirs();
        server = new LoopbackServer(root);
        store = SdkTests.store(new EventDispatcher());
        runner = new HttpTaskRunner(Executors.newSingleThreadExecutor(), store);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject load(String path, final JSONObject[] error) throws Exception {
        final BlockingQueue<JSONObject> result = new ArrayBlockingQueue<JSONObject>(1);
        VastParser.loadVast(runner, server.getBaseUrl() + path, null, new VastParser.VastCallback() {
            public void onSuccess(JSONObject creative, String xml) {
                result.add(creative);
            }

            public void onError(int code, JSONObject creative) {
                error[0] = creative;
                result.add(new JSONObject());
            }
        });
        return result.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void aWrappedInlineAdIsParsedAndItsImpressionFired() throws Exception {
        String base = server.getBaseUrl();
        FileUtil.writeFile(new File(root, "wrapper").getPath(), "<VAST version=\"3.0\"><Ad><Wrapper><AdSystem>w</AdSystem>"
                + "<VASTAdTagURI>" + base + "/inline</VASTAdTagURI><Impression>" + base + "/t/wrapper-imp</Impression>"
                + "</Wrapper></Ad></VAST>");
        FileUtil.writeFile(new File(root, "inline").getPath(), "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><AdSystem>s</AdSystem>"
                + "<AdTitle>Title</AdTitle><Impression>" + base + "/t/imp</Impression><Creatives><Creative id=\"c1\">"
                + "<Linear skipoffset=\"10%\"><Duration>00:00:30</Duration><TrackingEvents>"
                + "<Tracking event=\"start\">" + base + "/t/start</Tracking>"
                + "<Tracking event=\"progress\" offset=\"25%\">" + base + "/t/quarter</Tracking></TrackingEvents>"
                + "<MediaFiles><MediaFile type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"500\">" + base + "/v.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");

        JSONObject creative = load("/wrapper", new JSONObject[1]);
        JSONObject linear = creative.getJSONObject("creative");
        assertEquals(30000, linear.getLong("duration"));
        assertEquals(3000, linear.getLong("skip_offset"));
        assertEquals(base + "/v.mp4", linear.getJSONArray("assets").getJSONObject(0).getString("url"));
        JSONObject trackers = creative.getJSONObject("trackers");
        assertEquals(7500, trackers.getJSONArray("progress").getJSONObject(0).getLong("offset"));
        // The wrapper's impression adds up with the inline one.
        assertEquals(2, trackers.getJSONArray("impression").length());

        ActionFactory.fromJson(false, new JSONObject().put("action", "TRACKING")
                .put("value", trackers.getJSONArray("impression"))).attach(new TrackingContext(SdkTests.dataSource(store)));
        for (int i = 0; i < 100 && server.getRequests().toString().indexOf("/t/wrapper-imp") < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(server.getRequests().toString(), server.getRequests().toString().contains("GET /t/imp"));
        assertTrue(server.getRequests().toString(), server.getRequests().toString().contains("GET /t/wrapper-imp"));
    }

    @Test
    public void aMissingOrEmptyDocumentIsAVastError() throws Exception {
        JSONObject[] error = new JSONObject[1];
        load("/none", error);
        assertEquals(null, error[0]);
        FileUtil.writeFile(new File(root, "empty").getPath(), "");
        load("/empty", error);
        assertEquals(101, error[0].getInt("vast_error"));
    }
}
