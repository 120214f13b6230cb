/*
 * Binder interface with a single call that hands over an aox.
 */
package com.google.android.gms.internal;

import android.os.IInterface;

public interface apa extends IInterface {
    void a(aox customRenderedAd);
}
