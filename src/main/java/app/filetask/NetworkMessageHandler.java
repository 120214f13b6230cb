/*
 * Handles network-change and download-strategy messages chosen by the "type" ordinal. A network
 * change updates the active units and the listener's network type, then resumes or pauses the
 * scheduler depending on connectivity. A strategy change notifies the scheduler, then resets and
 * reschedules its task queue. Other types are ignored, and any Throwable is reported to the event
 * bus.
 */
package app.filetask;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.scheduler.EventScheduler;
import com.elderix.sdk.scheduler.EventDispatcher;

import android.os.Bundle;
import android.os.Message;


public class NetworkMessageHandler implements EventScheduler.EventCallback {

    private EventScheduler sdk = null;

    public NetworkMessageHandler(EventScheduler sdk) {
        this.sdk = sdk;
    }

    private void handleNetworkChanged(Bundle data) {
        // A missing network_type reads as 0, and that value still goes to setActiveUnits and the
        // listener.
        int network = data.getInt("network_type");
        sdk.setActiveUnits(network);
        sdk.getListener().setNetworkType(network);

        // On true, pending work is cancelled before sdk.runBackgroundTask() and sdk.resume() run. Otherwise only
        // sdk.pause() runs.
        if (com.elderix.sdk.event.NetworkType.isConnected(network)) {
            if (sdk.isBusy()) {
                sdk.reset();
            }
            sdk.runBackgroundTask();
            sdk.resume();
        } else {
            sdk.pause();
        }
    }

    private void handleDownloadStrategyChanged(Bundle data) {
        // sdk.notifyNetworkChanged() runs before sdk.getTaskQueue() is updated and notified.
        sdk.notifyNetworkChanged();

        // The queue is reset before the reschedule, which carries this message's type.
        sdk.getTaskQueue().reset();
        sdk.getTaskQueue().reschedule(EventDispatcher.EventType.DOWNLOAD_STRATEGY_CHANGED);
    }

    @Override
    public void handle(Message msg) {
        try {

            boolean processorReady = !sdk.isFinished();

            if (processorReady) {
                Bundle    data    = msg.getData();
                EventDispatcher.EventType type = EventDispatcher.EventType.values()[data.getInt("type")];
                switch (type) {
                case NETWORK_CHANGED:
                    handleNetworkChanged(data);
                    break;
                case DOWNLOAD_STRATEGY_CHANGED:
                    handleDownloadStrategyChanged(data);
                    break;
                default:
                    break;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.reportError(sdk.getEventBus(), t);
        }
    }
}
