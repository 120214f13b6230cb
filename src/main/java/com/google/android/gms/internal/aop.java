/*
 * A variant of aoo whose a ignores first and returns second, even when second is null.
 */
package com.google.android.gms.internal;

final class aop extends aoo {
    aop() {
    }

    public final String a(String first, String second) {
        return second;
    }
}
