package com.google.android.gms.internal;

import android.os.IBinder;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the proxy of the custom rendered ad loaded listener.
 */
final class apc extends abs implements apa {
    apc(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.customrenderedad.client.IOnCustomRenderedAdLoadedListener");
    }

    @Override
    public void a(aox customRenderedAd) {
        android.os.Parcel data = P_();
        abu.a(data, customRenderedAd);
        b(1, data);
    }
}
