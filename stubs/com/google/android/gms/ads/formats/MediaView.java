// Stand-in for the play-services native ad formats that the lock-screen cards use: the frame an
// ad's video plays in (the stand-in plays none).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
