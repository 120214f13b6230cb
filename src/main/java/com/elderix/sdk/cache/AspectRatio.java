package com.elderix.sdk.cache;

/**
 * Screen shapes the ad layouts tell apart: the long side over the short side, 4:3 (RATIO_13) to
 * 2:1 and longer (RATIO_20).
 */
public class AspectRatio {
    public enum Type {
        RATIO_13, RATIO_15, RATIO_16, RATIO_17, RATIO_18, RATIO_20
    }

    public static Type of(int width, int height) {
        float ratio = (float) Math.max(width, height) / Math.max(1, Math.min(width, height));
        if (ratio < 1.45f) {
            return Type.RATIO_13;
        }
        if (ratio < 1.55f) {
            return Type.RATIO_15;
        }
        if (ratio < 1.7f) {
            return Type.RATIO_16;
        }
        if (ratio < 1.85f) {
            return Type.RATIO_17;
        }
        if (ratio < 1.95f) {
            return Type.RATIO_18;
        }
        return Type.RATIO_20;
    }
}
