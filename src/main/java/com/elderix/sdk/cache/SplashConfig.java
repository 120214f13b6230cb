package com.elderix.sdk.cache;

import android.content.Context;

/**
 * Sizes of the full-screen (splash) ad layouts: the content fills the screen; skip button, sponsor
 * icon, audio wave and marquee sizes are scaled from a 360 dp wide screen.
 */
public class SplashConfig extends DimensionTable {
    public enum SplashKey {
        CONTENT_WIDTH(-1), CONTENT_HEIGHT(-1),
        AD_SPONSOR_ICON_W(60), AD_SPONSOR_ICON_H(20), AD_SPONSOR_ICON_MG(8),
        G_AUDIO_LONG_BAR_WIDTH(4), G_AUDIO_MAX_HEIGHT(20), G_AUDIO_MIN_HEIGHT(4), G_AUDIO_SHDOW_SIZE(1),
        G_AUDIO_SIDE_MARGIN(12), G_AUDIO_WAVE_HEIGHT(24), G_ENGAGE_WIDTH(160), G_ENGAGE_HEIGHT(40),
        G_SKIP_WIDTH(72), G_SKIP_HEIGHT(28), REPLAY_WIDTH(48), REPLAY_HEIGHT(48),
        G_COUNTDOWN_TEXT_WIDTH(48), G_COUNTDOWN_TEXT_SIZE(14), G_COUNTDOWN_SIDE_MARGIN(12),
        G_COUNTDOWN_BOTTOM_MARGIN(12),
        MARQUEE_PADDING(6), MARQUEE_PADDING_RIGHT(6), MARQUEE_TAG_HEIGHT(20), MARQUEE_TAG_MARGIN_LEFT(12),
        MARQUEE_TAG_MARGIN_TOP(12), MARQUEE_TAG_WIDTH(48), MARQUEE_TEXT_SIZE(12), MARQUEE_TEXT_WIDTH(200),
        SPLASH_SPEAKER_WIDTH(24), SPLASH_SPEAKER_HEIGHT(24), SPLASH_SPEAKER_LEFT_MARGIN(12),
        SPLASH_SPEAKER_TOP_MARGIN(12);

        final float dp;

        SplashKey(float dp) {
            this.dp = dp;
        }
    }

    private static SplashConfig instance;

    private SplashConfig(Context context) {
        super(context);
    }

    public static synchronized SplashConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SplashConfig(context.getApplicationContext());
        }
        return instance;
    }

    public int getContentWidth() {
        return getScreenWidth();
    }

    public int getContentHeight() {
        return getScreenHeight();
    }

    public int getDimension(SplashKey key) {
        if (key == SplashKey.CONTENT_WIDTH) {
            return getContentWidth();
        }
        if (key == SplashKey.CONTENT_HEIGHT) {
            return getContentHeight();
        }
        return scaled(key.dp);
    }

    public int getSize(SplashKey key) {
        return getDimension(key);
    }
}
