package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: an ad view's holder of its ad
 * manager (a()) and correlator (n()), which amu hands to the manager on each load result.
 */
public class amt {
    private final alq manager;
    private final amb correlator;

    public amt(alq manager, amb correlator) {
        this.manager = manager;
        this.correlator = correlator;
    }

    static alq a(amt owner) {
        return owner.manager;
    }

    public amb n() {
        return correlator;
    }
}
