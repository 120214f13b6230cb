// Stand-in for the play-services native ad formats that the lock-screen cards use: an app-install
// ad, which may carry a video.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public abstract class NativeAppInstallAd extends NativeAd {
    public abstract VideoController getVideoController();
}
