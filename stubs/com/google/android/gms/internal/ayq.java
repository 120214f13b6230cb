package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: an in-app purchase listener.
 */
public interface ayq {
}
