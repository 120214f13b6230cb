/*
 * Lists creative formats and offers static classifiers over them. Some classifiers test the enum
 * name's prefix or substring, and others use explicit switch lists. parse matches
 * case-insensitively and falls back to UNKNOWN. isSupported looks at an AdUnit's video asset
 * orientation, or at its format when there is no video.
 */
package com.elderix.sdk.model.format;

import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.util.Logger;

import java.util.Locale;

public enum CreativeFormat {
    UNKNOWN,
    SPLASH2_VIDEO_GENERAL,
    SPLASH2_VIDEO_VAST,
    SPLASH2_VIDEO_VPAID,
    SPLASH2_WEBVIEW,
    SPLASH2_VIDEO_ENDCARD,
    SPLASH2_VIDEO_VPAID_ENDCARD,
    SPLASH2_IMAGE_GENERAL_L,
    SPLASH2_IMAGE_GENERAL_P,
    SPLASH2_CUSTOM,
    CARD_VIDEO_GENERAL,
    CARD_VIDEO_POSTER,
    CARD_VIDEO_VAST,
    CARD_VIDEO_VPAID,
    CARD_ANIMATION_GENERAL,
    CARD_ANIMATION_POSTER,
    CARD_IMAGE_GENERAL,
    CARD_IMAGE_POSTER,
    CARD_CUSTOM,
    NATIVE_VIDEO,
    NATIVE_VIDEO_VPAID,
    NATIVE_IMAGE,
    NATIVE_ANIMATION,
    NATIVE_CUSTOM;

    /**
     * For "card_image_general" this returns CARD_IMAGE_GENERAL; unknown names log a warning and
     * give UNKNOWN.
     */
    public static CreativeFormat parse(String strFormat) {
        try {
            return CreativeFormat.valueOf(strFormat.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            Logger.logWarning("Un-support ad format: %s", strFormat.toUpperCase());
            return UNKNOWN;
        }
    }

    /**
     * The prefix test also covers SPLASH2_CUSTOM.
     */
    public static boolean isSplash2(CreativeFormat format) {
        return (format.toString().startsWith("SPLASH2"));
    }

    /**
     * With a video asset, only orientation decides: 1920x1080 is rejected, while 1080x1080 and
     * 1080x1920 pass. Without video, only SPLASH2_IMAGE_GENERAL_L is rejected. The cast expects
     * the VIDEO slot to hold a VideoAsset.
     */
    public static boolean isSupported(AdUnit unit) {
        CreativeFormat format = unit.getFormat();

        if ( unit.hasAsset(AssetSlot.VIDEO) ) {
            VideoAsset videoAsset = (VideoAsset) unit.getAsset(AssetSlot.VIDEO);
            
            if ( videoAsset.getWidth() > videoAsset.getHeight() ) {
                return false;
            }
        }
        else {
            if ( format == CreativeFormat.SPLASH2_IMAGE_GENERAL_L ) {
                return false;
            }
        }
        return true;
    }

    public static boolean isImageOrEndcard (CreativeFormat format) {
        switch (format) {
            case SPLASH2_IMAGE_GENERAL_L:
            case SPLASH2_IMAGE_GENERAL_P:
            case SPLASH2_VIDEO_ENDCARD:
            case SPLASH2_VIDEO_VPAID_ENDCARD:
                return true;
            default:
                return false;
        }
    }

    /**
     * Substring match, so endcard and VPAID formats such as SPLASH2_VIDEO_VPAID_ENDCARD count as
     * video too.
     */
    public static boolean isVideo(CreativeFormat format) {
        String strFormat = format.toString();
        return strFormat .contains("VIDEO");
    }
    
    /**
     * Only the card and native VPAID formats match; SPLASH2_VIDEO_VPAID returns false here.
     */
    public static boolean isVpaid(CreativeFormat format) {
        switch (format) {
            case CARD_VIDEO_VPAID:
            case NATIVE_VIDEO_VPAID:
                return true;
            default:
                return false;
        }
    }
    
    public static boolean isEndCard (CreativeFormat format) {
        switch (format) {
            case SPLASH2_VIDEO_ENDCARD:
            case SPLASH2_VIDEO_VPAID_ENDCARD:
                return true;
            default:
                return false;
        }
    }
    
    public static boolean isPanoramic(CreativeFormat format) {
        String strFormat = format.toString();
        return strFormat .contains("PANORAMIC");
    }
}
