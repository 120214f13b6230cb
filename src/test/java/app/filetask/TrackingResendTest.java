package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.event.NetworkType;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.elderix.sdk.util.FileUtil;
import com.pelvorix.stubs.LoopbackServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingResendTest {
    @Test
    public void aHitQueuedOfflineIsKeptAndSentOnceTheNetworkIsBack() throws Exception {
        File root = new File(SdkTests.context().getCacheDir(), "hits");
        root.mkdirs();
        FileUtil.writeFile(new File(root, "ok").getPath(), "");
        LoopbackServer server = new LoopbackServer(root);
        try {
            final DataSource sdk = SdkTests.dataSource(SdkTests.store(new EventDispatcher()));
            final boolean[] connected = {false};
            // The hits are sent on the calling thread.
            final AbstractExecutorService direct = new AbstractExecutorService() {
                public void execute(Runnable task) { task.run(); }
                public void shutdown() { }
                public List<Runnable> shutdownNow() { return Collections.emptyList(); }
                public boolean isShutdown() { return false; }
                public boolean isTerminated() { return false; }
                public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
            };
            DataSource host = (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class[]{DataSource.class},
                    (proxy, method, args) -> method.getName().equals("getExecutor") ? direct
                            : method.getName().equals("getNetworkType") ? (Object) (connected[0] ? NetworkType.WIFI : NetworkType.NONE)
                            : method.invoke(sdk, args));
            TrackingContext context = new TrackingContext(host);

            MacroResolver.sendTracking(context, new String[]{server.getBaseUrl() + "/ok"}, null);
            assertEquals(1, context.getTrackingDir().list().length);
            assertTrue(server.getRequests().isEmpty());

            connected[0] = true;
            MacroResolver.retryTracking(context);
            assertTrue(server.getRequests().toString(), server.getRequests().toString().contains("GET /ok"));
            assertEquals(0, context.getTrackingDir().list().length);
        } finally {
            server.stop();
        }
    }
}
