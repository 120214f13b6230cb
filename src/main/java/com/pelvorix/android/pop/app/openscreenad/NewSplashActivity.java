package com.pelvorix.android.pop.app.openscreenad;

/**
 * The open-screen splash. The page it leads to travels on its intent under KEY_TARGET_INTENT,
 * through any scene shown on the way.
 */
public class NewSplashActivity {
    public static final String KEY_TARGET_INTENT = "target_intent";
}
