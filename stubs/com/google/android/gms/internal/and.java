package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the holder of the no-op ad
 * manager whose listener ane tells that loading failed.
 */
final class and {
    anf a;
}
