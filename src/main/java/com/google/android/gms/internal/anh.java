/*
 * Implements amf so that it has no effect: every setter and call is ignored, zzdn always returns
 * 1.0f and zzdo always returns false. A value passed to setAppVolume or setAppMuted is therefore
 * never reflected in either getter.
 */
package com.google.android.gms.internal;

public final class anh extends amf {
    @Override
    public final void initialize() {
    }

    @Override
    public final void setAppMuted(boolean z) {
    }

    @Override
    public final void setAppVolume(float f) {
    }

    @Override
    public final void zza(String str, com.google.android.gms.dynamic.a value) {
    }

    @Override
    public final void zzb(com.google.android.gms.dynamic.a value, String str) {
    }

    @Override
    public final float zzdn() {
        return 1.0f;
    }

    @Override
    public final boolean zzdo() {
        return false;
    }

    @Override
    public final void zzu(String str) {
    }
}
