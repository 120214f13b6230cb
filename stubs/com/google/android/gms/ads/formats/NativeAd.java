// Stand-in for the play-services native ad formats that the lock-screen cards use (no registry
// serves a version that still has them): a native ad that an ad view shows.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
