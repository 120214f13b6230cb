package app.filetask;

import com.elderix.sdk.model.AdCandidate;
import com.elderix.sdk.model.AdUnit;

/**
 * What the download scheduler reports to the prefetch manager while it works through a group's
 * candidates and downloads their files.
 */
public interface DownloadCallback {
    /** Before a file of the ad downloads; false skips it. */
    boolean onDownloadStart(AdUnit chosenAd, DownloadTask asset);

    void onDownloadScheduled(DownloadTask asset);

    void onDownloadCompleted(DownloadTask asset, long bytes);

    void onDownloadFailed(DownloadTask asset, int err, long bytes);

    /** The candidate was taken (queued or asked for). */
    void onCandidateConsumed(AdCandidate cand);

    void onCandidateAbandoned(AdCandidate cand, String reason);

    /** The ad's files are all there; reused when nothing had to be downloaded. */
    void onResult(AdUnit unit, boolean reused, String groupName);
}
