package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: a play store purchase listener.
 */
public interface ayw {
}
