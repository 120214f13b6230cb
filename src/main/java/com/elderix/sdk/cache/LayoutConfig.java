package com.elderix.sdk.cache;

import android.content.Context;

/**
 * Sizes of the card and native ad layouts (icons, countdowns, audio waves, marquee tags, skip
 * buttons), scaled from a 360 dp wide screen. SCREEN_W and SCREEN_H give the screen itself.
 */
public class LayoutConfig extends DimensionTable {
    public enum LayoutDimensionKey {
        SCREEN_W(-1), SCREEN_H(-1),
        TOUCH_MOVING_DISTANCE(8), AD_ICON_SIZE(20),
        AD_SPONSOR_ICON_W(60), AD_SPONSOR_ICON_H(20), AD_SPONSOR_ICON_MG(6),
        SO_BD_W(360), SO_BD_H(202), MO_BD_SIDE_MG(8), CARD_POSTER_BD_W(320),
        CARD_BD_W(344), CARD_BORDER_SZ(1), CARD_L_R_PD(8), CARD_T_BTM_PD(8),
        SP_V_COUNTDOWN_R_MG(12), SP_V_COUNTDOWN_T_MG(12), SP_V_COUNTDOWN_TX_SZ(14), SP_V_COUNTDOWN_TX_W(48),
        CARD_VIDEO_HORN_SIZE(24), CARD_V_COUNTDOWN_T_MG(8), M_TAG_W(48), MQ_TAG_H(20),
        CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH(3), CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT(16),
        CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT(3), CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE(1),
        CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN(8), CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT(20),
        CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN(8), CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE(12),
        CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH(40), CARD_VIDEO_POSTER_MARQUEE_PADDING(6),
        CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT(6), CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT(20),
        CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT(8), CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP(8),
        CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH(48), CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE(12),
        CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH(200),
        EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN(8), EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE(12),
        EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH(40),
        NATIVE_VIDEO_COUNTDOWN_MARGIN(8), NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN(8),
        NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN(8), NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT(24),
        NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN(8), NATIVE_VIDEO_SPEAKER_SIZE(24),
        SKIPPABLE_MARGIN(12), SKIPPABLE_MASK_SIZE(36), SKIPPABLE_SIZE(28),
        SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT(20), SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT(4),
        SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE(1), SPLASH_AUDIO_LONG_BAR_WIDTH(4),
        SPLASH_AUDIO_WAVE_HEIGHT(24), SPLASH_AUDIO_WAVE_MARGIN_LEFT(12), SPLASH_AUDIO_WAVE_MARGIN_TOP(12),
        STREAM_AUDIO_LONG_BAR_INNER_MARGIN(2), STREAM_AUDIO_LONG_BAR_MAX_HEIGHT(16),
        STREAM_AUDIO_LONG_BAR_MIN_HEIGHT(3), STREAM_AUDIO_LONG_BAR_SHADOW_SIZE(1),
        STREAM_AUDIO_LONG_BAR_WIDTH(3), STREAM_AUDIO_WAVE_HEIGHT(20), STREAM_AUDIO_WAVE_MARGIN_LEFT(8),
        STREAM_AUDIO_WAVE_MARGIN_TOP(8),
        VIEW_MORE_W(96), VIEW_MORE_H(32), VIEW_MORE_TEXT_SIZE(14),
        WATCH_AGAIN_WIDTH(120), WATCH_AGAIN_HEIGHT(40);

        final float dp;

        LayoutDimensionKey(float dp) {
            this.dp = dp;
        }
    }

    private static LayoutConfig instance;

    private LayoutConfig(Context context) {
        super(context);
    }

    public static synchronized LayoutConfig getInstance(Context context) {
        if (instance == null) {
            instance = new LayoutConfig(context.getApplicationContext());
        }
        return instance;
    }

    public int getDimension(LayoutDimensionKey key) {
        if (key == LayoutDimensionKey.SCREEN_W) {
            return getScreenWidth();
        }
        if (key == LayoutDimensionKey.SCREEN_H) {
            return getScreenHeight();
        }
        return scaled(key.dp);
    }

    public int getSize(LayoutDimensionKey key) {
        return getDimension(key);
    }
}
