package com.facebook.ads.internal.g;

/**
 * Stand-in for the audience network SDK's placement data model that adapters receive with a load.
 */
public class f {
}
