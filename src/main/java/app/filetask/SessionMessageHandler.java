/*
 * Drives the session lifecycle and background prefetching from scheduler messages chosen by the
 * "type" ordinal. Session start and end set the scheduler state to 1 or 2, report the open or
 * close, cancel pending work and reschedule the task queue with the same type; start also arms the
 * prefetch alarm. A background fetch re-arms the alarm, runs the background task and can report
 * battery and free storage. Preload messages fill in each request's placement group before
 * fetching it, and connectivity changes become NETWORK_CHANGED events on the event bus. Any
 * Throwable is reported to the event bus.
 */
package app.filetask;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.scheduler.EventScheduler;
import com.elderix.sdk.scheduler.EventDispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.config.PrefetchConfig;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.util.DeviceInfo;
import com.elderix.sdk.util.Sequencer;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.VideoCodecs;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.ScheduleReceiver;

import java.util.Calendar;

/**
 * Handles session, background-fetch, preload and connectivity messages. Each type is read from the
 * "type" ordinal of EventDispatcher.EventType.
 */
public class SessionMessageHandler implements EventScheduler.EventCallback {
    private EventScheduler sdk = null;
    private DataSource adConfig = null;
    private Sequencer policyChecker = null;

    public SessionMessageHandler(EventScheduler sdk, DataSource adConfig,
            Sequencer policyChecker) {
        this.sdk = sdk;
        this.adConfig = adConfig;
        this.policyChecker = policyChecker;
    }

    private void handleSessionEnd(Bundle data) {
        sdk.setState(2);

        // A missing duration is reported as 0.
        sdk.getSessionManager().reportClose(data.getInt("duration"));
        sdk.getDataProvider().trimCache();
        // Pending work is cancelled before SESSION_END is passed to sdk.getTaskQueue(), so that notification
        // comes last.
        cancelPendingWork();

        sdk.getTaskQueue().reschedule(EventDispatcher.EventType.SESSION_END);
    }

    private void resumeIfIdle(EventScheduler sdk) {
        // sdk.release() is called only when sdk.isEnabled() is false.
        if (sdk.isEnabled()) return;

        sdk.release();
    }

    private void handleSessionStart() {
        sdk.setState(1);

        sdk.getSessionManager().reportOpen(VideoCodecs.getCodecLevel());
        scheduleAlarm();
        sdk.runBackgroundTask();
        cancelPendingWork();

        sdk.getTaskQueue().reschedule(EventDispatcher.EventType.SESSION_START);
    }

    private void handlePreferenceChanged(Bundle data) {
        final String key = data.getString("shared_preference_key");
        // The key is passed on as is, and is null when the Bundle lacks it.
        sdk.getSdkData().getConsentManager().handleConsentKey(key);
    }

    private void handleBackgroundFetch() {
        ServingConfig serving = adConfig.getServingConfig();
        if (serving != null) {
            PrefetchConfig conf = serving.getPrefetchConfig();
            if (conf != null) {
                // When conf.isDisabled() is true, the whole fetch is skipped. scheduleAlarm applies the
                // same check and leaves the alarm cancelled.
                if (!conf.isDisabled()) {

                    // Below KITKAT, scheduleAlarm sets a repeating alarm, so it is not re-armed
                    // here. From KITKAT on, the alarm is a one-shot setExact, so each fetch arms
                    // the next one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        scheduleAlarm();
                    }

                    if (sdk.isAvailable()) {
                        sdk.runBackgroundTask();
                        if (sdk.getSessionManager() != null && conf.isBatteryReported()) {
                            // A result of -1 is passed on as -1; otherwise bytes become whole
                            // megabytes by integer division, so 5,000,000,000 bytes gives 4768.
                            long storage = StorageManager.getAvailableBytes(StorageManager.getInstance(sdk.getContext()).getDirectory());
                            int totalSpace = -1;
                            if (storage != -1) {
                                totalSpace = (int) (storage / 1024 / 1024);
                            }

                            final DeviceInfo.BatteryStatus battery = DeviceInfo.getBatteryStatus(sdk.getContext());
                            // Without a battery status no background-fetch report is sent, even
                            // though the storage figure was computed.
                            if (battery != null) {
                                sdk.getSessionManager().reportBackgroundFetch(battery.state.toString(), battery.level, totalSpace);
                            }
                        }

                        // A restricted fetch state resets the scheduler if it is busy after the
                        // background task started above.
                        if (policyChecker.isFetchRestricted(adConfig.getFetchState(), adConfig.getNetworkType(), sdk.getContext(), conf)) {
                            cancelPendingWork();
                        }
                    }
                }
            }
        }
    }

    private void handlePreloadProcess(Bundle data) {
        InternalRequestInfo[] reqs = (InternalRequestInfo[]) data.getParcelableArray("request_info");
        // A missing request_info array does nothing.
        if (reqs != null) {

            // A nonzero is_internal skips reportPreload, but those requests are still fetched
            // below.
            boolean isInternal = (data.getInt("is_internal") != 0);
            if (!isInternal) {
                sdk.getSessionManager().reportPreload(reqs);
            }

            for (InternalRequestInfo r : reqs) {
                // Requests whose placement has no group are skipped. The placement group name is
                // set before generateGroupName is called with the request.
                com.elderix.sdk.model.AdGroup group = adConfig.getPlacementGroup(r.getPlacement());
                if (group != null) {
                    r.setPlacementGroupName(group.getName());
                    r.setGroupName(InternalRequestInfo.generateGroupName(r));
                    sdk.getTaskQueue().fetchNow(r);
                }
            }
        }
    }

    private void cancelPendingWork() {
        // reset() runs only while the scheduler reports itself busy.
        if (sdk.isBusy()) {
            sdk.reset();
        }
    }

    private void handleConnectivityChanged() {
        int status = com.elderix.sdk.event.NetworkType.getNetworkType(adConfig.getContext());

        Logger.logDebug("Update network status [%s]", new Object[]{com.elderix.sdk.event.NetworkType.getNetworkName(status)});

        if (adConfig.getNetworkType() != status) {
            // Announce the new network type only when it differs from the known one
            Bundle b = new Bundle();
            b.putInt("type", EventDispatcher.EventType.NETWORK_CHANGED.ordinal());
            b.putInt("network_type", status);
            sdk.getEventBus().dispatchEvent(b);
        }
    }

    /**
     * Any earlier alarm for the same PendingIntent is cancelled first, so at most one is armed.
     * Without a config, or when conf.isDisabled() is true, no alarm is armed.
     */
    public void scheduleAlarm() {
        Intent intent = new Intent(sdk.getContext(), ScheduleReceiver.class);
        // The same Intent and request code 0 yield a matching PendingIntent on every call, which
        // lets am.cancel remove the earlier alarm.
        PendingIntent sender = PendingIntent.getBroadcast(sdk.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) sdk.getContext().getSystemService(Context.ALARM_SERVICE);
        if (am != null && sender != null) {
            am.cancel(sender);

            ServingConfig servingConfig = adConfig.getServingConfig();
            if (servingConfig != null) {
                PrefetchConfig conf = servingConfig.getPrefetchConfig();
                if (conf != null && !conf.isDisabled()) {
                    // For example, an interval of 3600000 fires once, one hour from now, on KITKAT
                    // and later. Older versions fire at once and then every hour.
                    long interval = conf.getFetchInterval();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (Calendar.getInstance() != null) {
                            am.setExact(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + interval, sender);
                        }
                    } else {
                        if (Calendar.getInstance() != null) {
                            am.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), interval, sender);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handle(Message msg) {
        try {
            boolean processorReady = !sdk.isFinished();

            if (processorReady) {
                Bundle data = msg.getData();
                // Out-of-range ordinals throw and are reported. Types not listed are ignored.
                EventDispatcher.EventType type = EventDispatcher.EventType.values()[data.getInt("type")];
                switch (type) {
                case SESSION_START:
                    handleSessionStart();
                    break;
                case SESSION_END:
                    handleSessionEnd(data);
                    break;
                case TASK_BACKGROUND_FETCH:
                    handleBackgroundFetch();
                    break;
                case PRELOAD_PROCESS:
                    handlePreloadProcess(data);
                    break;
                case AD_MODE_CHANGED:
                    resumeIfIdle(sdk);
                    break;
                case CONNECTIVITY_ACTION:
                    handleConnectivityChanged();
                    break;
                case SHARED_PREFERENCE_CHANGED:
                    handlePreferenceChanged(data);
                    break;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.reportError(sdk.getEventBus(), t);
        }
    }
}
