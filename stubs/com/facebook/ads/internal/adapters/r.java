package com.facebook.ads.internal.adapters;

/**
 * Stand-in for the audience network SDK's base of an ad adapter, as its listeners receive it.
 */
public interface r {
}
