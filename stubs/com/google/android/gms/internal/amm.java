package com.google.android.gms.internal;

import android.os.IInterface;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the video lifecycle callbacks interface (start, mute, play, pause, end).
 */
public interface amm extends IInterface {
    void a();

    void a(boolean muted);

    void b();

    void c();

    void d();
}
