package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: a rule that merges two values
 * of a string flag into one.
 */
abstract class aoo {
    public abstract String a(String first, String second);
}
