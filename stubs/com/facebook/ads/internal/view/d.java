package com.facebook.ads.internal.view;

/**
 * Stand-in for the audience network SDK's type of a native ad held for the ad activity.
 */
public interface d {
}
