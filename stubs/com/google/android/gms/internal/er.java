package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: a result that ap hands on.
 */
public interface er {
}
