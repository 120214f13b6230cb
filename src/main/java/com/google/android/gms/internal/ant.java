/*
 * Reports whether external storage is mounted right now; the literal is compared first, so a null
 * state gives false instead of throwing.
 */
package com.google.android.gms.internal;

import android.os.Environment;

import java.util.concurrent.Callable;

final class ant implements Callable<Boolean> {
    ant() {
    }

    @Override
    public final Boolean call() {
        return Boolean.valueOf("mounted".equals(Environment.getExternalStorageState()));
    }
}
