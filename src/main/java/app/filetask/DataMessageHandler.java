/*
 * Dispatches data-change messages by their "type" ordinal, mostly by reloading or forwarding to
 * sdk.getTaskQueue(). Ad-list and placement-config changes reload the queue and then reschedule it
 * with the same type; the ad-list case skips the reschedule when the change came from unit
 * resolution. A serving-config change sets both cache quotas, reloads the queue, initializes the
 * session manager with a private event directory, then starts the session. Asset-ready and
 * unit-resolved messages are passed straight to the queue, and any Throwable is reported to the
 * event bus.
 */
package app.filetask;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.scheduler.EventScheduler;
import com.elderix.sdk.scheduler.EventDispatcher;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.config.ServingConfig;
import com.torrobex.sdk.InternalRequestInfo;

import java.io.File;

/**
 * Reacts to data and config changes by refreshing state and passing the same message types on to
 * sdk.getTaskQueue().
 */
public class DataMessageHandler implements EventScheduler.EventCallback {
    private EventScheduler sdk = null;
    private DataSource adConfig = null;

    public DataMessageHandler(EventScheduler sdk, DataSource adConfig) {
        this.sdk = sdk;
        this.adConfig = adConfig;
    }

    private void handlePlacementConfigChanged() {
        sdk.getTaskQueue().reload();
        sdk.getTaskQueue().reschedule(EventDispatcher.EventType.DATA_PH_CFG_CHANGED);
    }

    private void handleServingConfigChanged(Bundle data) {
        ServingConfig conf = adConfig.getServingConfig();
        // A null serving config leaves the quotas, queue and session untouched.
        if (conf != null) {
            sdk.getDataProvider().setEphemeralQuota(conf.getEphemeralCacheQuota());
            sdk.getDataProvider().setPermanentQuota(conf.getPermanentCacheQuota());
            sdk.getTaskQueue().reload();

            // getDir creates the directory when it is absent. Session initialization comes before
            // startSession(), so the session starts with this config and store.
            File eventStore = sdk.getContext().getDir("I2WEVENTS", Context.MODE_PRIVATE);
            sdk.getSessionManager().initialize(sdk.getHandler(), conf, eventStore, adConfig, adConfig.isDisabled());

            sdk.startSession();
        }
    }

    private void handleAssetReady() {
        sdk.getTaskQueue().setAssetReady(true);
    }

    private void handleAdListChanged(Bundle data) {
        sdk.getTaskQueue().reload();

        // An is_unit_resolved value of 1 only reloads the queue. A missing key reads as 0 and also
        // reschedules.
        if (data.getInt("is_unit_resolved") != 1) {
            sdk.getTaskQueue().reschedule(EventDispatcher.EventType.DATA_ADLIST_CHANGED);
        }
    }

    private void handleUnitResolved(Bundle data) {
        final InternalRequestInfo reqInfo = data.getParcelable("request_info");
        sdk.getTaskQueue().handleUnitRequest(reqInfo);
    }

    @Override
    public void handle(Message msg) {
        try {

            boolean processorReady = !sdk.isFinished();

            if (processorReady) {
                Bundle data = msg.getData();
                // Out-of-range ordinals throw and are reported. Types not listed are ignored.
                EventDispatcher.EventType    type = EventDispatcher.EventType.values()[data.getInt("type")];
                switch(type) {
                    case DATA_ADLIST_CHANGED:
                        handleAdListChanged(data);
                        break;
                    case DATA_SERVING_CFG_CHANGED:
                        handleServingConfigChanged(data);
                        break;
                    case DATA_PH_CFG_CHANGED:
                        handlePlacementConfigChanged();
                        break;
                    case DATA_ASSET_READY:
                        handleAssetReady();
                        break;
                    case DATA_UNIT_RESOLVE_COMPLETE:
                        handleUnitResolved(data);
                        break;
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.reportError(sdk.getEventBus(), t);
        }
    }
}
