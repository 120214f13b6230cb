package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: an ad size parcel.
 */
public interface akj {
}
