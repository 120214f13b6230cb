package com.facebook.ads;

import android.app.Activity;

/**
 * Stand-in for the audience network SDK's full-screen ad activity. It is not declared in the
 * manifest (no network SDK is bundled), so starting it falls back as the adapter's code says.
 */
public class AudienceNetworkActivity extends Activity {

    public enum Type {
        DISPLAY,
        NATIVE
    }
}
