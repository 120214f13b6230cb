package com.google.android.gms.internal;

/**
 * Stand-in for the Play services ads client's obfuscated round interface: one step over a shared
 * state, with input and output blocks.
 */
interface sp {
    void a(byte[] input, byte[] output);
}
