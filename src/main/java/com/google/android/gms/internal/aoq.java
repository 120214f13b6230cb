/*
 * A variant of aoo that returns first unless it is null; an empty first still wins over second.
 */
package com.google.android.gms.internal;

final class aoq extends aoo {
    aoq() {
    }

    public final String a(String first, String second) {
        return first != null ? first : second;
    }
}
