package com.elderix.sdk.cache;

import android.content.Context;

/**
 * Sizes of the wide (16:9, screen-wide) ad layouts used for replays and wide splashes; skip
 * button, sponsor icon, audio wave and marquee sizes are scaled from a 360 dp wide screen.
 */
public class ReplayConfig extends DimensionTable {
    public enum ReplayKey {
        CONTENT_WIDTH(-1), CONTENT_HEIGHT(-1),
        G_SKIP_WIDTH(64), G_SKIP_HEIGHT(24), REPLAY_WIDTH(40), REPLAY_HEIGHT(40),
        SPLASH_WIFI_TAG_WIDTH(36), SPLASH_WIFI_TAG_HEIGHT(16), SPLASH_WIFI_TAG_TOP_MARGIN(8), G_ENGAGE_WIDTH(140), G_ENGAGE_HEIGHT(32),
        AD_SPONSOR_ICON_W(48), AD_SPONSOR_ICON_H(16), AD_SPONSOR_ICON_MG(6),
        G_AUDIO_WAVE_HEIGHT(20), G_AUDIO_SIDE_MARGIN(8), G_AUDIO_LONG_BAR_WIDTH(3),
        G_AUDIO_MAX_HEIGHT(16), G_AUDIO_MIN_HEIGHT(3), G_AUDIO_SHDOW_SIZE(1),
        MARQUEE_TEXT_SIZE(11), MARQUEE_TEXT_WIDTH(180), MARQUEE_TAG_WIDTH(40), MARQUEE_TAG_HEIGHT(16),
        MARQUEE_TAG_MARGIN_LEFT(8), MARQUEE_TAG_MARGIN_TOP(8), MARQUEE_PADDING(4), MARQUEE_PADDING_RIGHT(4),
        SPLASH_SPEAKER_WIDTH(20), SPLASH_SPEAKER_HEIGHT(20), SPLASH_SPEAKER_LEFT_MARGIN(8),
        SPLASH_SPEAKER_TOP_MARGIN(8);

        final float dp;

        ReplayKey(float dp) {
            this.dp = dp;
        }
    }

    private static ReplayConfig instance;

    private ReplayConfig(Context context) {
        super(context);
    }

    public static synchronized ReplayConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ReplayConfig(context.getApplicationContext());
        }
        return instance;
    }

    public int getContentWidth() {
        return getScreenWidth();
    }

    public int getContentHeight() {
        return getScreenWidth() * 9 / 16;
    }

    public int getDimension(ReplayKey key) {
        switch (key) {
            case CONTENT_WIDTH:
                return getContentWidth();
            case CONTENT_HEIGHT:
                return getContentHeight();
            default:
                return scaled(key.dp);
        }
    }

    public int getSize(ReplayKey key) {
        return getDimension(key);
    }
}
