package app.filetask;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.elderix.sdk.scheduler.EventScheduler;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Handles the SDK's own life on the scheduler thread: start-up refreshes the config (geo info,
 * serving config, placements, skin) at once and reloads the prefetch state; shut-down stops the
 * scheduler and its downloads; an ad preview from the ad console replaces the ad list; download
 * traffic is reported as an event; a new advertising-id consent reloads what may be fetched.
 */
public class SdkMessageHandler implements EventScheduler.EventCallback {
    private final EventScheduler sdk;
    private final CacheStore settings;
    private final DataSource provider;
    private final ExecutorService executor;

    public SdkMessageHandler(EventScheduler sdk, CacheStore settings, DataSource provider, ExecutorService executor) {
        this.sdk = sdk;
        this.settings = settings;
        this.provider = provider;
        this.executor = executor;
    }

    @Override
    public void handle(Message msg) {
        try {
            Bundle data = msg.getData();
            EventDispatcher.EventType type = EventDispatcher.EventType.values()[data.getInt("type")];
            if (sdk.isFinished() && type != EventDispatcher.EventType.SDK_INIT) {
                return;
            }
            switch (type) {
                case SDK_INIT:
                    // A config refresh already running is left to finish.
                    if (!sdk.isEnabled()) {
                        sdk.release();
                    }
                    sdk.getTaskQueue().reload();
                    break;
                case SDK_FINI:
                case SDK_SHUT_DOWN:
                    sdk.markFinished();
                    sdk.getDataProvider().shutdown();
                    break;
                case TASK_ADPREVIEW:
                    handlePreview(data);
                    break;
                case TASK_DOWNLOAD_PREVIEW_OK:
                    Logger.logDebug("preview ad ready [%s]", data.getString("key"));
                    break;
                case TASK_SNAPSHOT:
                    sdk.getTaskQueue().reschedule(type);
                    break;
                case SDK_DOWNLOAD_TRAFFIC:
                    String props = data.getString("props");
                    if (props != null) {
                        sdk.getSessionManager().reportTraffic(new JSONObject(props));
                    }
                    break;
                case ALLOW_TO_USE_IDFA:
                    sdk.getTaskQueue().reload();
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            ErrorReporter.reportError(sdk.getEventBus(), t);
        }
    }

    /**
     * The bundle's "profile" (an ad's JSON) becomes the only ad until a preview without one clears
     * it; the ad list change is announced so it is fetched and served.
     */
    private void handlePreview(Bundle data) throws Exception {
        String profile = data.getString("profile");
        settings.setPreviewProfile(profile != null ? new JSONObject(profile) : null);
        Bundle b = new Bundle();
        b.putInt("type", EventDispatcher.EventType.DATA_ADLIST_CHANGED.ordinal());
        sdk.getEventBus().dispatchEvent(b);
    }
}
