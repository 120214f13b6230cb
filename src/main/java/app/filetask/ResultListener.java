package app.filetask;

import com.elderix.sdk.model.AdUnit;

/**
 * Told when the prefetch of an ad's files has finished and the ad can be reported as fetched.
 */
public interface ResultListener {
    void onResult(AdUnit unit, boolean startedAtOnce, String reason);
}
