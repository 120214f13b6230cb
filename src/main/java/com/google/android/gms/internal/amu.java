/*
 * Hooks ad load success and failure so that each first passes the owner's n() result to zza on
 * amt.a(owner), and only then runs the inherited ala handler.
 */
package com.google.android.gms.internal;

final class amu extends ala {
    private amt a;

    amu(amt owner) {
        this.a = owner;
    }

    @Override
    public final void onAdFailedToLoad(int i) {
        amt.a(this.a).zza(this.a.n());
        super.onAdFailedToLoad(i);
    }

    @Override
    public final void onAdLoaded() {
        amt.a(this.a).zza(this.a.n());
        super.onAdLoaded();
    }
}
