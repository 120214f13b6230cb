/*
 * Lookup table for the dispatch switches in yk and yk.b, indexed by acx.g id minus one and sized
 * to acx.g.a().
 */
package com.google.android.gms.internal;

// Maps acx.g operation ids to the case numbers used by the generated messages' dispatch methods.
final class yl {
    static final int[] a = new int[acx.g.a().length];

    static {
        // Each store has its own try, so a NoSuchFieldError skips just that slot and leaves it 0,
        // which dispatch sends to default and UnsupportedOperationException; here acx.g.f gets 3,
        // so a(acx.g.f, ...) reaches case 3.
        try {
            a[acx.g.g - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[acx.g.a - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[acx.g.f - 1] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[acx.g.h - 1] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[acx.g.b - 1] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[acx.g.e - 1] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[acx.g.i - 1] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[acx.g.j - 1] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[acx.g.c - 1] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[acx.g.d - 1] = 10;
        } catch (NoSuchFieldError e) {
        }
    }
}
