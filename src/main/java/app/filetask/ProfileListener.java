package app.filetask;

import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.scheduler.EventScheduler;

/**
 * Told when a profile became ready to serve, or the network changed (unit and tag null then).
 */
public interface ProfileListener {
    void onProfileEvent(AdUnit unit, EventScheduler.NotifyEvent event, String tag);
}
