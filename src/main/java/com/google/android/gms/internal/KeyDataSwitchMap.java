/*
 * Fills the lookup that KeyData.a(int, Object, Object) uses to pick a case. The array is sized by
 * acx.g.a().length, and each acx.g constant minus one gives the slot that receives a case number
 * from 1 to 10. For example, acx.g.j is stored with the value 8, the parser case.
 */
package com.google.android.gms.internal;

// Maps acx.g method constants to the cases of KeyData's dynamic method
final class KeyDataSwitchMap {
    static final int[] indexMap = new int[acx.g.a().length];

    static {
        // A NoSuchFieldError leaves just that slot at 0, which later makes the dispatch throw
        // UnsupportedOperationException. An index out of range is not caught here.
        try {
            indexMap[acx.g.g - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[acx.g.a - 1] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            indexMap[acx.g.f - 1] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            indexMap[acx.g.h - 1] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            indexMap[acx.g.b - 1] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            indexMap[acx.g.e - 1] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            indexMap[acx.g.i - 1] = 7;
        } catch (NoSuchFieldError e7) {
        }
        try {
            indexMap[acx.g.j - 1] = 8;
        } catch (NoSuchFieldError e8) {
        }
        try {
            indexMap[acx.g.c - 1] = 9;
        } catch (NoSuchFieldError e9) {
        }
        try {
            indexMap[acx.g.d - 1] = 10;
        } catch (NoSuchFieldError e10) {
        }
    }
}
