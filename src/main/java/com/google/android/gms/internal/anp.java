/*
 * Forwards each overridden callback to a public VideoLifecycleCallbacks: a() goes to onVideoStart,
 * a(boolean) to onVideoMute, b() to onVideoPlay, c() to onVideoPause and d() to onVideoEnd.
 */
package com.google.android.gms.internal;

import com.google.android.gms.ads.VideoController;

public final class anp extends amn {
    private final VideoController.VideoLifecycleCallbacks a;

    public anp(VideoController.VideoLifecycleCallbacks videoLifecycleCallbacks) {
        // Not null-checked; if a null callbacks object is passed, the first forwarded call throws
        // NullPointerException.
        this.a = videoLifecycleCallbacks;
    }

    @Override
    public final void a() {
        this.a.onVideoStart();
    }

    @Override
    public final void a(boolean z) {
        this.a.onVideoMute(z);
    }

    @Override
    public final void b() {
        this.a.onVideoPlay();
    }

    @Override
    public final void c() {
        this.a.onVideoPause();
    }

    @Override
    public final void d() {
        this.a.onVideoEnd();
    }
}
