/*
 * Implements alq so that almost every call does nothing or answers null or false; only zza(ale)
 * keeps state, by storing its listener in a. A load request through zzb logs a message, passes an
 * ang bound to this object to ix.a.post, and returns false. That ang calls a(1) on whatever
 * listener a holds when it runs, so zza(ale) must be called before the ang runs for the
 * notification to reach anyone.
 */
package com.google.android.gms.internal;

public final class anf extends alq {
    /**
     * Package-private so that ang can read it; it is null until zza(ale) is called.
     */
    ale a;

    @Override
    public final void destroy() {
    }

    @Override
    public final String getAdUnitId() {
        return null;
    }

    @Override
    public final String getMediationAdapterClassName() {
        return null;
    }

    @Override
    public final amj getVideoController() {
        return null;
    }

    @Override
    public final boolean isLoading() {
        return false;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void setImmersiveMode(boolean z) {
    }

    @Override
    public final void setManualImpressionsEnabled(boolean z) {
    }

    @Override
    public final void setUserId(String str) {
    }

    @Override
    public final void showInterstitial() {
    }

    @Override
    public final void stopLoading() {
    }

    @Override
    public final void zza(akj value) {
    }

    @Override
    public final void zza(alb value) {
    }

    @Override
    public final void zza(ale listener) {
        this.a = listener;
    }

    @Override
    public final void zza(alu value) {
    }

    @Override
    public final void zza(amb value) {
    }

    @Override
    public final void zza(amp value) {
    }

    @Override
    public final void zza(anq value) {
    }

    @Override
    public final void zza(apa value) {
    }

    @Override
    public final void zza(ayq value) {
    }

    @Override
    public final void zza(ayw value, String str) {
    }

    @Override
    public final void zza(cp value) {
    }

    @Override
    public final boolean zzb(akf value) {
        ji.c("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
        // The listener is read inside ang.run and not at this point, so ang uses whatever a holds
        // at the moment it runs.
        ix.a.post(new ang(this));
        return false;
    }

    @Override
    public final com.google.android.gms.dynamic.a zzbr() {
        return null;
    }

    @Override
    public final akj zzbs() {
        return null;
    }

    @Override
    public final void zzbu() {
    }

    @Override
    public final alu zzcd() {
        return null;
    }

    @Override
    public final ale zzce() {
        return null;
    }

    @Override
    public final String zzcp() {
        return null;
    }
}
