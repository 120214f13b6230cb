package com.elderix.sdk.ui.view.card;

import com.elderix.sdk.model.format.CreativeFormat;
import com.elderix.sdk.util.Logger;

import java.util.BitSet;
import java.util.EnumMap;
import java.util.Map;

/**
 * The view factory of each ad format. The renderers live in app.filetask and are looked up by
 * class name when first asked for, so a format whose renderer is not built is simply unsupported
 * (getFactory gives null, its bit in getSupportedFormats is clear). register puts a factory in
 * directly. The table pairs each format with the renderer its name and layout describe; a POSTER,
 * VPAID or VPAID_ENDCARD format takes the subclass of its GENERAL, VAST or ENDCARD renderer
 * (CardVideoPosterView of EngageAreaAdView, VpaidCardView of CardVideoStreamView, VpaidVideoAdView
 * of RewardedEndCardView, the VPAID splash views of the VAST splash views).
 */
public class FormatRegistry {
    private static final String PKG = "app.filetask.";

    private static final Object[][] TABLE = {
            {CreativeFormat.UNKNOWN, "BlankAd$Factory"},
            {CreativeFormat.SPLASH2_VIDEO_GENERAL, "AdViewFactory$Factory"},
            {CreativeFormat.SPLASH2_VIDEO_VAST, "AdViewFactories$ViewFactory"},
            {CreativeFormat.SPLASH2_VIDEO_VPAID, "InteractiveAdViewFactories$ViewFactory"},
            {CreativeFormat.SPLASH2_WEBVIEW, "SkipButtonView$SkipButtonViewFactory"},
            {CreativeFormat.SPLASH2_VIDEO_ENDCARD, "RewardedEndCardView$Factory"},
            {CreativeFormat.SPLASH2_VIDEO_VPAID_ENDCARD, "VpaidVideoAdView$VpaidVideoAdViewFactory"},
            {CreativeFormat.SPLASH2_IMAGE_GENERAL_L, "SkipButtonWideAd$Factory"},
            {CreativeFormat.SPLASH2_IMAGE_GENERAL_P, "SkipButtonAd$Factory"},
            {CreativeFormat.SPLASH2_CUSTOM, "CustomViewAd$Factory"},
            {CreativeFormat.CARD_VIDEO_GENERAL, "EngageAreaAdView$EngageAreaViewFactory"},
            {CreativeFormat.CARD_VIDEO_POSTER, "CardVideoPosterView$Factory"},
            {CreativeFormat.CARD_VIDEO_VAST, "CardVideoStreamView$Factory"},
            {CreativeFormat.CARD_VIDEO_VPAID, "VpaidCardView$Factory"},
            {CreativeFormat.CARD_ANIMATION_GENERAL, "ImageCarouselView$Factory"},
            {CreativeFormat.CARD_ANIMATION_POSTER, "CenteredCardPosterView$CardPosterViewFactory"},
            {CreativeFormat.CARD_IMAGE_GENERAL, "ImageAdView$ImageAdViewFactory"},
            {CreativeFormat.CARD_IMAGE_POSTER, "ImageCardAdView$ImageCardViewFactory"},
            {CreativeFormat.CARD_CUSTOM, "ExternalAdContainerView$ExternalAdViewFactory"},
            {CreativeFormat.NATIVE_VIDEO, "NativeVideoPlayer$Factory"},
            {CreativeFormat.NATIVE_VIDEO_VPAID, "VpaidVideoAd$Factory"},
            {CreativeFormat.NATIVE_IMAGE, "ImageAd$Factory"},
            {CreativeFormat.NATIVE_ANIMATION, "ImageSlideshowView$Factory"},
            {CreativeFormat.NATIVE_CUSTOM, "CustomViewAd$Factory"},
    };

    private static Map<CreativeFormat, ViewFactory> factories;

    private static synchronized Map<CreativeFormat, ViewFactory> factories() {
        if (factories == null) {
            factories = new EnumMap<CreativeFormat, ViewFactory>(CreativeFormat.class);
            for (Object[] row : TABLE) {
                try {
                    Object factory = Class.forName(PKG + row[1]).newInstance();
                    if (factory instanceof ViewFactory) {
                        factories.put((CreativeFormat) row[0], (ViewFactory) factory);
                    }
                } catch (Throwable t) {
                    Logger.logDebug("no renderer for %s", row[0]);
                }
            }
        }
        return factories;
    }

    /**
     * The factory for the format, or null when its renderer is not there.
     */
    public static ViewFactory getFactory(CreativeFormat format) {
        return format != null ? factories().get(format) : null;
    }

    public static synchronized void register(CreativeFormat format, ViewFactory factory) {
        factories().put(format, factory);
    }

    /**
     * One bit per format (by ordinal), set when the format has a factory.
     */
    public static BitSet getSupportedFormats() {
        BitSet supported = new BitSet();
        for (CreativeFormat format : factories().keySet()) {
            supported.set(format.ordinal());
        }
        return supported;
    }
}
