package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the ad manager interface that the no-op manager anf implements.
 */
public abstract class alq {
    public abstract void destroy();
    public abstract String getAdUnitId();
    public abstract String getMediationAdapterClassName();
    public abstract amj getVideoController();
    public abstract boolean isLoading();
    public abstract boolean isReady();
    public abstract void pause();
    public abstract void resume();
    public abstract void setImmersiveMode(boolean immersive);
    public abstract void setManualImpressionsEnabled(boolean enabled);
    public abstract void setUserId(String userId);
    public abstract void showInterstitial();
    public abstract void stopLoading();
    public abstract void zza(akj value);
    public abstract void zza(alb value);
    public abstract void zza(ale listener);
    public abstract void zza(alu value);
    public abstract void zza(amb value);
    public abstract void zza(amp value);
    public abstract void zza(anq value);
    public abstract void zza(apa value);
    public abstract void zza(ayq value);
    public abstract void zza(ayw value, String str);
    public abstract void zza(cp value);
    public abstract boolean zzb(akf value);
    public abstract com.google.android.gms.dynamic.a zzbr();
    public abstract akj zzbs();
    public abstract void zzbu();
    public abstract alu zzcd();
    public abstract ale zzce();
    public abstract String zzcp();
}
