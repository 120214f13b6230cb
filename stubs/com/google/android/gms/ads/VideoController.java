package com.google.android.gms.ads;

/**
 * Stand-in for the Google mobile ads SDK's video controller: its lifecycle callbacks.
 */
public final class VideoController {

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
}
