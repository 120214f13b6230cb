/*
 * Shows the ad's image assets as a slideshow inside one card, with the images stacked at the same
 * position over a white backdrop and cross-faded in turn. The constructor reads display and
 * transition times from the ad settings. setupLayout builds the stacked views and icons whenever
 * the card is sized. A runnable posted every 100 ms calls advanceSlideshow, which tracks elapsed
 * time in lastFrameTime and accumulatedMs and starts each crossfade. show resets that timing and
 * starts the runnable, hide removes it, and onWidthChanged stops it, re-lays out every view and
 * starts it again.
 */
package app.filetask;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.LayoutConfig.LayoutDimensionKey;
import com.elderix.sdk.model.setting.SettingKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.CardView;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;

public class ImageCarouselView extends CardView {
    /**
     * Slots are checked in this order, and only slots the ad actually has get an ImageView, so the
     * list holds zero to three images.
     */
    private static final AssetSlot[] imageTypes = {AssetSlot.IMAGE1,
            AssetSlot.IMAGE2,
            AssetSlot.IMAGE3};

    /**
     * Index into childViews of the image now shown; it stays -1 when no image exists.
     */
    protected int currentIndex = -1;
    /**
     * -1 means no frame has been timed yet, so the next advanceSlideshow call only records the
     * time.
     */
    protected long lastFrameTime = -1;
    protected long accumulatedMs = 0;
    protected long displayMs = 3000;
    protected long transitionMs = 500;
    protected View divider = null;

    public ImageCarouselView(Context context, AdFormat adFormat, AdUnit adModel, ViewFactory.ViewListener listener) {
        super(context, adFormat, adModel, listener);
        if (this.adModel.hasProperty(SettingKey.TRANSITION_TIME)) {
            this.transitionMs = (long) this.adModel.getProperty(SettingKey.TRANSITION_TIME);
        }

        if (this.adModel.hasProperty(SettingKey.DISPLAY_TIME)) {
            this.displayMs = (long) this.adModel.getProperty(SettingKey.DISPLAY_TIME);
        }

        // Negative settings are clamped to zero. With a zero display time, images switch on every
        // tick in which time has passed once the counter is above zero.
        if (this.transitionMs < 0) {
            this.transitionMs = 0;
        }

        if (this.displayMs < 0) {
            this.displayMs = 0;
        }
    }

    /**
     * Fades the outgoing image to transparent and then hides it, while the incoming image is made
     * visible as its fade-in starts. Both fades run for transitionMs, so they overlap exactly.
     */
    private void crossfade(int fromIndex, int toIndex) {
        final View fromView = this.childViews.get(fromIndex);
        final View toView = this.childViews.get(toIndex);
        ViewAnimation.of(fromView)
                .alpha(0)
                .setDuration(this.transitionMs)
                .setListener(new AnimationTask.Listener() {
                    @Override
                    public void onAnimationStart(AnimationTask animator) {
                    }

                    public void onAnimationEnd(AnimationTask animator) {
                        // INVISIBLE rather than GONE keeps the faded image's place in the layout.
                        fromView.setVisibility(View.INVISIBLE);
                    }

                    public void onAnimationCancel(AnimationTask animator) {
                    }

                    public void onAnimationRepeat(AnimationTask animator) {
                    }
                }).start();
        ViewAnimation.of(toView)
                .alpha(1f).setDuration(this.transitionMs)
                .setListener(new AnimationTask.Listener() {
                    public void onAnimationStart(AnimationTask animator) {
                        toView.setVisibility(View.VISIBLE);
                    }

                    public void onAnimationEnd(AnimationTask animator) {
                    }

                    public void onAnimationCancel(AnimationTask animator) {
                    }

                    public void onAnimationRepeat(AnimationTask animator) {
                    }
                }).start();
    }

    private void setupLayout(RelativeLayout container) {
        container.setEnabled(true);
        container.setOnTouchListener(this.createTouchHandler());
        // The backdrop and every image share this one params object, so all images occupy the same
        // rectangle and overlap.
        RelativeLayout.LayoutParams containerParams = getContentSize();
        this.divider = new View(context);
        divider.setLayoutParams(containerParams);
        this.divider.setBackgroundColor(Color.WHITE);
        // The backdrop carries contentViewId so that icons created with that id are placed
        // relative to it.
        this.divider.setId(contentViewId);
        container.addView(this.divider);
        // A fresh list is built on each layout pass, so indices from an earlier pass no longer
        // apply; currentIndex is reset below.
        this.childViews = new ArrayList<>();

        for (AssetSlot imageType : imageTypes) {
            if (adModel.hasAsset(imageType)) {
                ImageView image = new ImageView(this.context);
                image.setScaleType(ImageView.ScaleType.FIT_START);
                image.setLayoutParams(containerParams);
                image.setOnTouchListener(this.createTouchHandler());
                // Every image starts transparent and invisible. Only the first is revealed after
                // the loop, and the rest appear through crossfade.
                AlphaUtil.setAlpha(image, 0f);
                image.setVisibility(View.INVISIBLE);
                this.loadImage(imageType, image);
                this.childViews.add(image);
                container.addView(image);
            }
        }

        // Resetting the frame time restarts display timing from the next advanceSlideshow call.
        this.lastFrameTime = -1;
        if (this.childViews.size() > 0) {
            this.currentIndex = 0;
            View view = this.childViews.get(this.currentIndex);
            view.setVisibility(View.VISIBLE);
            AlphaUtil.setAlpha(view, 1f);
        }


        if (!this.hideAdIcon) {
            // When the container is the card itself, the icons get anchor id 0; otherwise they are
            // placed relative to the backdrop's id.
            if (container.equals(this.cardContainer)) {
                this.adIconView = this.createAdIcon(false, 0);
            } else {
                this.adIconView = this.createAdIcon(false, this.contentViewId);
            }

            if (this.adIconView != null) {
                container.addView(this.adIconView);
            }
        }

        if (!this.hideSponsorIcon) {
            int w = this.deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_W);
            int h = this.deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_H);
            int margin = this.deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_MG);
            if (container.equals(this.cardContainer)) {
                this.sponsorIconView = this.createPositionedIcon(w, h, margin, false, 0, false, false);
            } else {
                this.sponsorIconView = this.createPositionedIcon(w, h, margin, false, this.contentViewId, false, false);
            }

            if (this.sponsorIconView != null) {
                container.addView(this.sponsorIconView);
            }
        }

        if (this.progressView != null) {
            container.addView(this.progressView);
        }

        if (this.overlayView != null) {
            container.addView(this.overlayView);
        }

        this.updateNarrowScreen(this.contentWidth);
    }

    @Override
    protected RelativeLayout.LayoutParams copyContainerLayoutParams() {
        return this.getContentSize();
    }

    @Override
    public void onSizeChanged(CEAdSize size) {
        super.onSizeChanged(size);

        this.setupLayout(this.cardContainer);
    }

    protected RelativeLayout.LayoutParams getContentSize() {
        // Every image gets the content width and the scaled height of the first image slot,
        // centred. The top margin adds card padding only when the card is bordered.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.contentWidth, this.getScaledHeight(AssetSlot.IMAGE1));

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.topMargin = this.borderSize + (this.bordered ? this.deviceSize.getDimension(LayoutDimensionKey.CARD_T_BTM_PD) : 0);

        return layoutParams;
    }

    @Override
    public int getSdkKey() {
        ImageAsset image = (ImageAsset) this.adModel.getAsset(AssetSlot.IMAGE1);
        int width = image.getWidth();
        int height = image.getHeight();

        // Zero width and zero height together mean no size is known, so 0 is returned and
        // contentHeight is left unchanged.
        if ((width == 0) && (height == 0)) {
            return 0;
        }

        // Scales the first image's height by contentWidth / width and stores the result in
        // contentHeight as a side effect. For example, a 600x300 image in 360 px of width gives
        // 300 x 0.6 = 180.
        this.contentHeight = (int) (height * ((float) this.contentWidth / width));

        return this.contentHeight;
    }

    @Override
    public void markSized(int layoutId) {
        super.markSized(layoutId);

        this.setupLayout(this.cardContainer);
    }

    @Override
    protected void onWidthChanged(int width) {

        // The ticker is stopped first so it cannot advance the slideshow while views are re-laid
        // out.
        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacks(this.slideTicker);
        }

        // divider is set only by setupLayout, so setupLayout must have run before a width change
        // arrives. Each view gets its own new params object from getContentSize.
        this.divider.setLayoutParams(getContentSize());
        for (View view : this.childViews) {
            // Drops any running animation on each image before resizing it.
            view.clearAnimation();
            ((ImageView) view).setLayoutParams(getContentSize());
        }

        if (this.advanceSlideshow(System.currentTimeMillis())) {
            if (this.mainHandler != null) {
                this.mainHandler.postDelayed(this.slideTicker, 100L);
            }
        }

        this.updateNarrowScreen(width);
    }

    // Switches to the next image once the display time has elapsed; the counter
    // starts negative so the fade itself is not counted as display time
    protected boolean advanceSlideshow(long now) {
        // The first call after a reset only records the time; later calls add the gap since the
        // previous call.
        if (this.lastFrameTime == -1) {
            this.lastFrameTime = now;
        } else {
            this.accumulatedMs += now - this.lastFrameTime;
            this.lastFrameTime = now;
            if (this.accumulatedMs > this.displayMs && this.childViews.size() > 0) {
                int oldIndex = this.currentIndex;
                this.currentIndex = (this.currentIndex + 1) % this.childViews.size();
                this.crossfade(oldIndex, this.currentIndex);
                // Example with displayMs 3000 and transitionMs 500: once more than 3000 ms have
                // accumulated, the next image fades in and the counter restarts at -500. The
                // following switch then comes after 500 ms of fade plus 3000 ms of display. With
                // three images, index 2 wraps to 0.
                this.accumulatedMs = -this.transitionMs;
                return true;
            }
        }

        // Both paths return true, so callers always post the next tick.
        return true;
    }

    @Override
    public boolean show() {
        if (!super.show()) {
            return false;
        }

        // Display time counts from the moment the card is shown, not from layout.
        this.lastFrameTime = -1;
        this.accumulatedMs = 0;

        if (this.advanceSlideshow(System.currentTimeMillis())) {
            if (this.mainHandler != null) {
                // Removing callbacks before posting stops a second show call from running two
                // tickers at once.
                this.mainHandler.removeCallbacks(this.slideTicker);
                this.mainHandler.postDelayed(this.slideTicker, 100L);
            }
        }

        return true;
    }

    @Override
    public boolean hide() {
        if (!super.hide()) {
            return false;
        }

        // Stopping the ticker freezes the slideshow; show restarts it with fresh timing.
        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacks(this.slideTicker);
        }

        return true;
    }

    private Runnable slideTicker = new Runnable() {
        @Override
        public void run() {
            // An exception skips the repost, so the ticker stays stopped until show or a width
            // change posts it again.
            try {
                if (ImageCarouselView.this.advanceSlideshow(System.currentTimeMillis())) {
                    if (ImageCarouselView.this.mainHandler != null) {
                        ImageCarouselView.this.mainHandler.postDelayed(ImageCarouselView.this.slideTicker, 100L);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    public static class Factory implements ViewFactory {
        @Override
        public BaseAdView createView(Context context, AdFormat adFormat, AdUnit adUnit, ViewFactory.ViewListener listener) {
            // Builds a carousel for the given format, ad unit and listener when the view factory
            // is asked for one.
            return new ImageCarouselView(context, adFormat, adUnit, listener);
        }
    }
}
