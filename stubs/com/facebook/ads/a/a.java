package com.facebook.ads.a;

import android.view.View;

import com.facebook.ads.AdError;
import com.facebook.ads.internal.adapters.r;

/**
 * Stand-in for the audience network SDK's native ad listener: loaded, error, view ready,
 * clicked, impression and a last event the bundled adapter ignores.
 */
public abstract class a {
    public abstract void a(r ad);

    public abstract void a(r ad, AdError error);

    public abstract void a(r ad, View view);

    public abstract void b(r ad);

    public abstract void c(r ad);

    public abstract void d(r ad);
}
