// Stand-in for the play-services ads video controller (no registry here serves play-services):
// the stand-in plays no video.
package com.google.android.gms.ads;

public class VideoController {

    /** Told about the playback of an ad's video. */
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoPause() {
        }

        public void onVideoEnd() {
        }

        public void onVideoMute(boolean muted) {
        }
    }

    public boolean hasVideoContent() {
        return false;
    }
}
