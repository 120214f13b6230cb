package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the mobile ads settings interface that the no-op anh implements.
 */
public abstract class amf {
    public abstract void initialize();
    public abstract void setAppMuted(boolean muted);
    public abstract void setAppVolume(float volume);
    public abstract void zza(String str, com.google.android.gms.dynamic.a value);
    public abstract void zzb(com.google.android.gms.dynamic.a value, String str);
    public abstract float zzdn();
    public abstract boolean zzdo();
    public abstract void zzu(String str);
}
