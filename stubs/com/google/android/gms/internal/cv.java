package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: a rewarded video ad request parcel.
 */
public interface cv {
}
