package com.google.android.gms.internal;

import android.os.PowerManager;

/**
 * Stand-in for an obfuscated class of the Play services ads client: a job owner with the receiver
 * of its result (a()) and the wake lock held until the result is handed on (b(), cleared by a(owner,
 * null)).
 */
public class ao {
    public interface Sink {
        void zza(er value);
    }

    private final Sink sink;
    private PowerManager.WakeLock wakeLock;

    public ao(Sink sink, PowerManager.WakeLock wakeLock) {
        this.sink = sink;
        this.wakeLock = wakeLock;
    }

    static Sink a(ao owner) {
        return owner.sink;
    }

    static PowerManager.WakeLock b(ao owner) {
        return owner.wakeLock;
    }

    static void a(ao owner, PowerManager.WakeLock wakeLock) {
        owner.wakeLock = wakeLock;
    }
}
