package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the video options parcel: start muted, custom controls requested, click to expand requested.
 */
public final class anq {
    public final boolean a;
    public final boolean b;
    public final boolean c;

    public anq(boolean startMuted, boolean customControlsRequested, boolean clickToExpandRequested) {
        this.a = startMuted;
        this.b = customControlsRequested;
        this.c = clickToExpandRequested;
    }
}
