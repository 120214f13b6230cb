// Stand-in for the MoPub banner view (the MoPub SDK is not served by any registry): a frame that
// shows no banner of its own.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private boolean autorefresh = true;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAutorefreshEnabled(boolean enabled) {
        autorefresh = enabled;
    }
}
