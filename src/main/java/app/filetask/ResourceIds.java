/*
 * Holds fixed Android resource ids: one layout id, attribute id arrays for four styleables with
 * index constants into them, and plain view ids. Each index constant selects the attribute at that
 * position in its array, as read from a TypedArray obtained with that array. Reordering an array
 * changes which attribute every index constant for it reads.
 */
package app.filetask;

public final class ResourceIds {

    public static final class LayoutIds {
        public static final int dialog_web = 2130968802;
    }
    public static final class StyleableIds {
        /**
         * adSize 0 reads 0x7f01006b, adSizes 1 reads 0x7f01006c and adUnitId 2 reads 0x7f01006d.
         */
        public static final int[] AdsAttrs = {0x7f01006b, 0x7f01006c, 0x7f01006d};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        /**
         * Here the indices run opposite to the declaration order: circleCrop is 2, so it reads
         * 0x7f01017e.
         */
        public static final int[] LoadingImageView = {0x7f01017c, 0x7f01017d,
                0x7f01017e};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {0x7f0101c8, 0x7f0101c9,
                0x7f0101ca};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        /**
         * Fifteen attributes, indexed 0 to 14; for example, TaboolaView_publisher at 0 reads
         * 0x7f0101f5.
         */
        public static final int[] TaboolaView = {0x7f0101f5, 0x7f0101f6, 0x7f0101f7,
                0x7f0101f8, 0x7f0101f9, 0x7f0101fa, 0x7f0101fb, 0x7f0101fc, 0x7f0101fd,
                0x7f0101fe, 0x7f0101ff, 0x7f010200, 0x7f010201, 0x7f010202, 0x7f010203};

        /**
         * Camel-case and underscore names, such as autoResizeHeight at 12 and auto_resize_height
         * at 6, are separate attributes with separate ids.
         */
        public static final int TaboolaView_autoResizeHeight = 12;
        public static final int TaboolaView_auto_resize_height = 6;
        public static final int TaboolaView_itemClickEnabled = 14;
        public static final int TaboolaView_item_click_enabled = 8;
        public static final int TaboolaView_mode = 1;
        public static final int TaboolaView_pageType = 9;
        public static final int TaboolaView_pageUrl = 11;
        public static final int TaboolaView_page_type = 3;
        public static final int TaboolaView_placement = 2;
        public static final int TaboolaView_publisher = 0;
        public static final int TaboolaView_scrollEnabled = 13;
        public static final int TaboolaView_scroll_enabled = 7;
        public static final int TaboolaView_targetType = 10;
        public static final int TaboolaView_target_type = 4;
        public static final int TaboolaView_url = 5;
    }
    /**
     * These are ids in their own right, not positions in an array, unlike the styleable index
     * constants.
     */
    public static final class ViewIds {
        public static final int adjust_height = 0x7f120085;
        public static final int adjust_width = 0x7f120086;
        public static final int auto = 0x7f120066;
        public static final int none = 0x7f120054;
        public static final int dark = 0x7f12009e;
        public static final int light = 0x7f12009f;
        public static final int standard = 0x7f12009c;
        public static final int wide = 0x7f12009d;
        public static final int icon_only = 0x7f12009b;
        public static final int web_dialog_dismiss_button = 0x7f120441;
        public static final int web_dialog_progress_bar = 0x7f120443;
        public static final int web_dialog_web_view = 0x7f120442;
    }
}
