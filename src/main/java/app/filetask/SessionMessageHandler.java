package app.filetask;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.config.d;
import com.elderix.sdk.config.e;
import com.elderix.sdk.scheduler.j;
import com.elderix.sdk.scheduler.n;
import com.elderix.sdk.util.g;
import com.elderix.sdk.util.h;
import com.elderix.sdk.util.m;
import com.elderix.sdk.util.p;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.ScheduleReceiver;

import java.util.Calendar;

/**
 * Handles session, background-fetch, preload and connectivity messages. Each type is read from the
 * "type" ordinal of j.b.
 */
public class SessionMessageHandler implements n.a {
    private n sdk = null;
    private DataSource adConfig = null;
    private h policyChecker = null;

    public SessionMessageHandler(n sdk, DataSource adConfig,
            h policyChecker) {
        this.sdk = sdk;
        this.adConfig = adConfig;
        this.policyChecker = policyChecker;
    }

    private void handleSessionEnd(Bundle data) {
        sdk.b(2);

        sdk.j().b(data.getInt("duration"));
        sdk.h().a();
        // Pending work is cancelled before SESSION_END is passed to sdk.k(), so that notification
        // comes last.
        cancelPendingWork();

        sdk.k().a(j.b.SESSION_END);
    }

    private void resumeIfIdle(n sdk) {
        // sdk.y() is called only when sdk.x() is false.
        if (sdk.x()) return;

        sdk.y();
    }

    private void handleSessionStart() {
        sdk.b(1);

        sdk.j().a(com.elderix.sdk.k.e.d());
        scheduleAlarm();
        sdk.m();
        cancelPendingWork();

        sdk.k().a(j.b.SESSION_START);
    }

    private void handlePreferenceChanged(Bundle data) {
        final String key = data.getString("shared_preference_key");
        sdk.E().Y().a(key);
    }

    private void handleBackgroundFetch() {
        e serving = adConfig.getServingConfig();
        if (serving != null) {
            d conf = serving.x();
            if (conf != null) {
                // When conf.i() is true, the whole fetch is skipped. scheduleAlarm applies the
                // same check and leaves the alarm cancelled.
                if (!conf.i()) {

                    // setExact is one-shot, so on KitKat and later each background fetch has to
                    // re-arm the alarm. Earlier versions use setRepeating, which keeps firing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        scheduleAlarm();
                    }

                    if (sdk.p()) {
                        sdk.m();
                        if (sdk.j() != null && conf.b()) {
                            long storage = p.a(p.a(sdk.c()).a());
                            int totalSpace = -1;
                            if (storage != -1) {
                                // Divided by 1024 twice, e.g. 2147483648 becomes 2048. A result of
                                // -1 from p.a is passed on as -1.
                                totalSpace = (int) (storage / 1024 / 1024);
                            }

                            final com.elderix.sdk.k.f.b battery = com.elderix.sdk.k.f.c(sdk.c());
                            if (battery != null) {
                                sdk.j().a(battery.a.toString(), battery.b, totalSpace);
                            }
                        }

                        // When the checker returns false, pending work is cancelled.
                        if (!policyChecker.a(adConfig.getSettings(), sdk.D(), sdk.c(), conf)) {
                            cancelPendingWork();
                        }
                    }
                }
            }
        }
    }

    private void handlePreloadProcess(Bundle data) {
        InternalRequestInfo[] reqs = (InternalRequestInfo[]) data.getParcelableArray("request_info");
        if (reqs != null) {

            // A missing is_internal reads as 0, so the requests are treated as external and
            // reported.
            boolean isInternal = (data.getInt("is_internal") != 0);
            if (!isInternal) {
                sdk.j().a(reqs);
            }

            for (InternalRequestInfo r : reqs) {
                com.elderix.sdk.model.n group = adConfig.getPlacementGroup(r.getPlacement());
                // Requests whose placement has no group are skipped without notice.
                if (group != null) {
                    r.setPlacementGroupName(group.a());
                    // The placement group name is set before generateGroupName(r) runs, so that
                    // call sees it.
                    r.setGroupName(InternalRequestInfo.generateGroupName(r));
                    sdk.k().c(r);
                }
            }
        }
    }

    private void cancelPendingWork() {
        if (sdk.u()) {
            sdk.w();
        }
    }

    private void handleConnectivityChanged() {
        int status = com.elderix.sdk.j.i.a(adConfig.getContext());

        m.a("Update network status [%s]", new Object[]{com.elderix.sdk.j.i.c(status)});

        if (adConfig.getNetworkType() != status) {
            // Announce the new network type only when it differs from the known one
            Bundle b = new Bundle();
            b.putInt("type", j.b.NETWORK_CHANGED.ordinal());
            b.putInt("network_type", status);
            sdk.e().a(b);
        }
    }

    /**
     * Any earlier alarm for the same PendingIntent is cancelled first, so at most one is armed.
     * Without a config, or when conf.i() is true, no alarm is armed.
     */
    public void scheduleAlarm() {
        Intent intent = new Intent(sdk.c(), ScheduleReceiver.class);
        // The same intent, request code and flags yield a matching PendingIntent, which lets
        // cancel() remove the previous alarm.
        PendingIntent sender = PendingIntent.getBroadcast(sdk.c(), 0, intent, 0);
        AlarmManager am = (AlarmManager) sdk.c().getSystemService(Context.ALARM_SERVICE);
        if (am != null && sender != null) {
            am.cancel(sender);

            e servingConfig = adConfig.getServingConfig();
            if (servingConfig != null) {
                d conf = servingConfig.x();
                if (conf != null && !conf.i()) {
                    // The interval is in milliseconds, e.g. 3600000 fires one hour after now.
                    long interval = conf.c();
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
    public void a(Message msg) {
        try {
            boolean processorReady = !sdk.t();

            if (processorReady) {
                Bundle data = msg.getData();
                j.b type = j.b.values()[data.getInt("type")];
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
            g.a(sdk.e(), t);
        }
    }
}
