package com.elderix.sdk.ui.view.card;

import com.elderix.sdk.model.format.ModelUtil2;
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
            {ModelUtil2.UNKNOWN, "BlankAd$Factory"},
            {ModelUtil2.SPLASH2_VIDEO_GENERAL, "AdViewFactory$Factory"},
            {ModelUtil2.SPLASH2_VIDEO_VAST, "AdViewFactories$ViewFactory"},
            {ModelUtil2.SPLASH2_VIDEO_VPAID, "InteractiveAdViewFactories$ViewFactory"},
            {ModelUtil2.SPLASH2_WEBVIEW, "SkipButtonView$SkipButtonViewFactory"},
            {ModelUtil2.SPLASH2_VIDEO_ENDCARD, "RewardedEndCardView$Factory"},
            {ModelUtil2.SPLASH2_VIDEO_VPAID_ENDCARD, "VpaidVideoAdView$VpaidVideoAdViewFactory"},
            {ModelUtil2.SPLASH2_IMAGE_GENERAL_L, "SkipButtonWideAd$Factory"},
            {ModelUtil2.SPLASH2_IMAGE_GENERAL_P, "SkipButtonAd$Factory"},
            {ModelUtil2.SPLASH2_CUSTOM, "CustomViewAd$Factory"},
            {ModelUtil2.CARD_VIDEO_GENERAL, "EngageAreaAdView$EngageAreaViewFactory"},
            {ModelUtil2.CARD_VIDEO_POSTER, "CardVideoPosterView$Factory"},
            {ModelUtil2.CARD_VIDEO_VAST, "CardVideoStreamView$Factory"},
            {ModelUtil2.CARD_VIDEO_VPAID, "VpaidCardView$Factory"},
            {ModelUtil2.CARD_ANIMATION_GENERAL, "ImageCarouselView$Factory"},
            {ModelUtil2.CARD_ANIMATION_POSTER, "CenteredCardPosterView$CardPosterViewFactory"},
            {ModelUtil2.CARD_IMAGE_GENERAL, "ImageAdView$ImageAdViewFactory"},
            {ModelUtil2.CARD_IMAGE_POSTER, "ImageCardAdView$ImageCardViewFactory"},
            {ModelUtil2.CARD_CUSTOM, "ExternalAdContainerView$ExternalAdViewFactory"},
            {ModelUtil2.NATIVE_VIDEO, "NativeVideoPlayer$Factory"},
            {ModelUtil2.NATIVE_VIDEO_VPAID, "VpaidVideoAd$Factory"},
            {ModelUtil2.NATIVE_IMAGE, "ImageAd$Factory"},
            {ModelUtil2.NATIVE_ANIMATION, "ImageSlideshowView$Factory"},
            {ModelUtil2.NATIVE_CUSTOM, "CustomViewAd$Factory"},
    };

    private static Map<ModelUtil2, ViewFactory> factories;

    private static synchronized Map<ModelUtil2, ViewFactory> factories() {
        if (factories == null) {
            factories = new EnumMap<ModelUtil2, ViewFactory>(ModelUtil2.class);
            for (Object[] row : TABLE) {
                try {
                    Object factory = Class.forName(PKG + row[1]).newInstance();
                    if (factory instanceof ViewFactory) {
                        factories.put((ModelUtil2) row[0], (ViewFactory) factory);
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
    public static ViewFactory getFactory(ModelUtil2 format) {
        return format != null ? factories().get(format) : null;
    }

    public static synchronized void register(ModelUtil2 format, ViewFactory factory) {
        factories().put(format, factory);
    }

    /**
     * One bit per format (by ordinal), set when the format has a factory.
     */
    public static BitSet getSupportedFormats() {
        BitSet supported = new BitSet();
        for (ModelUtil2 format : factories().keySet()) {
            supported.set(format.ordinal());
        }
        return supported;
    }
}
