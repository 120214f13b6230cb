/*
 * Holds the options for the trending view: app id, category, number of terms, commercial icon size
 * and an optional type tag, exposed only through getters. Instances come only from Builder.build,
 * which copies the builder's fields into a new object and then validates it, so an invalid
 * combination throws before any settings object reaches a caller. App id and category are required
 * builder arguments; the other fields have builder defaults.
 */
package com.yahoo.search.android.trending.settings;

public class TrendingViewSettings {

    private final static int DEFAULT_COMMERCIAL_ICON_HEIGHT = 30;
    private final static int MAX_NUM_TERMS = 10;
    private final static int ICON_PADDING = 5;

    private final String mAppId;
    private String mCategory;
    private final int mNumTerms;
    private int mCommercialIconHeight;
    private int mCommercialIconWidth;
    private String mTypeTag;

    private TrendingViewSettings(Builder builder) {
        mTypeTag = "";
        this.mNumTerms = builder.mNumTerms;
        this.mCategory = builder.mCategory;
        this.mAppId = builder.mAppId;
        this.mCommercialIconHeight = builder.mCommercialIconHeight;
        this.mCommercialIconWidth = builder.mCommercialIconWidth;
        this.mTypeTag = builder.mTypeTag;
    }

    private boolean isValidResource(int px) {
        if(px > 0)
            return true;
        else
            return false;
    }

    /**
     * Accepts only the five listed categories, case-sensitively, so "News" throws
     * IllegalArgumentException; null throws NullPointerException before the switch.
     */
    private void validateCategory(String category) {
        if(category == null)
            throw new NullPointerException("Category can't be null");
        switch (category) {
            case "default":
            case "sports":
            case "news":
            case "celebrity":
            case "commercial":
                break;
            default:
                throw new IllegalArgumentException("Invalid Category - " + category);
        }
    }

    /**
     * Only an upper bound is checked: 10 passes and 11 throws; zero or negative counts are not
     * rejected here.
     */
    private void validateNumTerms(int numTerms) {
        if(numTerms > MAX_NUM_TERMS) {
            throw new IllegalArgumentException("Maximum " +
                    "Number of trending terms is Ten");
        }
    }

    public String getAppId() {
        return mAppId;
    }

    public String getCategory() {
        return mCategory;
    }

    public int getCommercialIconHeight() {
        return mCommercialIconHeight;
    }

    public int getCommercialIconWidth() {
        return mCommercialIconWidth;
    }

    public int getNumTerms() {
        return mNumTerms;
    }

    public String getTypeTag() {
        return mTypeTag;
    }

    public static final class Builder {
        private static String TAG = "TrendingViewSettings.Builder";
        private String mCategory;
        /**
         * Defaults when no setter is called: MAX_NUM_TERMS terms and a square icon using
         * DEFAULT_COMMERCIAL_ICON_HEIGHT for both width and height.
         */
        private int mNumTerms = MAX_NUM_TERMS;
        private int mCommercialIconHeight = DEFAULT_COMMERCIAL_ICON_HEIGHT;
        private int mCommercialIconWidth = DEFAULT_COMMERCIAL_ICON_HEIGHT;
        private String mAppId;
        private String mTypeTag = "";

        public Builder(String appId, String category) {
            mAppId = appId;
            mCategory = category;
        }

        /**
         * Checks run on the built object in this order: category, term count, width, height,
         * type-tag length, so the first failing check decides the exception. A null tag passed to
         * setTypeTag throws NullPointerException at the length check.
         */
        public TrendingViewSettings build() {
            TrendingViewSettings settings = new TrendingViewSettings(this);
            settings.validateCategory(settings.getCategory());
            settings.validateNumTerms(settings.getNumTerms());
            if(settings.getCommercialIconWidth() <= 0) {
                throw new IllegalArgumentException("Not a valid commercial icon Width");
            }
            if(settings.getCommercialIconHeight() <= 0) {
                throw new IllegalArgumentException("Not a valid commercial icon Height");
            }
            // A 64-character tag passes; 65 characters throws.
            if(settings.getTypeTag().length() > 64) {
                throw new IllegalArgumentException("Type tag cannot exceed 64 characters");
            }
            return settings;
        }

        /**
         * Both values must be positive or build throws; (0, 30) fails on the width check.
         */
        public Builder setCommercialIconDimension(int width, int height) {
            mCommercialIconWidth = width;
            mCommercialIconHeight = height;
            return this;
        }

        public Builder setNumTerms(int numTerms) {
            mNumTerms = numTerms;
            return this;
        }

        public Builder setTypeTag(String typeTag) {
            mTypeTag = typeTag;
            return this;
        }
    }
}
