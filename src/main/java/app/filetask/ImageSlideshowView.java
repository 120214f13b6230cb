/*
 * Shows up to three image assets in one container, one at a time, crossfading to the next after a
 * set display time. setContainer(ViewableLayout) stacks the image views on top of each other with
 * the same params and makes the first one visible. show() resets the timing and starts rotateTask,
 * which calls advanceSlideshow(long) about every 100 ms on mainHandler until hide() removes it.
 * imageViews is built in setContainer, so that must run before show(), because advanceSlideshow
 * reads imageViews.size().
 */
package app.filetask;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.LayoutConfig.LayoutDimensionKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.setting.SettingKey;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;

public class ImageSlideshowView extends BaseAdView {
    private static final AssetSlot[] imageTypes = new AssetSlot[]{
            AssetSlot.IMAGE1,
            AssetSlot.IMAGE2,
            AssetSlot.IMAGE3
    };

    /**
     * Index into imageViews of the image on screen; it stays -1 when no image asset is present.
     */
    private int currentIndex = -1;
    /**
     * -1 means no tick has been seen yet, so the next advanceSlideshow call only records the time.
     */
    private long lastTickTime = -1;
    /**
     * Milliseconds counted toward the next switch; it goes negative right after a switch to allow
     * for the fade.
     */
    private long elapsedTime = 0;

    /**
     * Defaults in milliseconds: each image shows for 3000 ms and fades for 500 ms, unless the ad
     * unit's settings replace them.
     */
    private long displayTime = 3000;
    private long transitionTime = 500;

    private ArrayList<View> imageViews = null;

    /**
     * Instantiates a new Image slide show view.
     *
     * @param context  the context
     * @param adFormat   the ad format
     * @param adModel    the ad model
     * @param viewListener the view listener
     */
    ImageSlideshowView(Context context, AdFormat adFormat, AdUnit adModel,
                       ViewFactory.ViewListener viewListener) {
        super(context, adFormat, adModel, viewListener);

        // Each setting replaces its default only when the ad unit has that property.
        if(adModel.hasProperty(SettingKey.TRANSITION_TIME)) {
            transitionTime = (long) adModel.getProperty(SettingKey.TRANSITION_TIME);
        }

        if(adModel.hasProperty(SettingKey.DISPLAY_TIME)) {
            displayTime = (long) adModel.getProperty(SettingKey.DISPLAY_TIME);
        }
    }

    /**
     * Both animations start together and run for transitionTime. The outgoing view becomes
     * INVISIBLE only when its fade ends, and the incoming view becomes VISIBLE as soon as its fade
     * starts, so both are drawn during the overlap.
     */
    private void crossfade(int fadeOut, int fadeIn) {

        final View outView = imageViews.get(fadeOut);
        final View inView = imageViews.get(fadeIn);

        ViewAnimation.of(outView).alpha(0F).setDuration(transitionTime).setListener(
                new ViewAnimation.Listener() {
                    @Override
                    public void onAnimationStart(AnimationTask animation) {
                    }

                    @Override
                    public void onAnimationEnd(AnimationTask animation) {
                        outView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(AnimationTask animation) {
                    }

                    @Override
                    public void onAnimationRepeat(AnimationTask animation) {
                    }
                }).start();

        ViewAnimation.of(inView).alpha(1F).setDuration(transitionTime).setListener(
                new ViewAnimation.Listener() {
                    @Override
                    public void onAnimationStart(AnimationTask animation) {
                        inView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(AnimationTask animation) {
                    }

                    @Override
                    public void onAnimationCancel(AnimationTask animation) {
                    }

                    @Override
                    public void onAnimationRepeat(AnimationTask animation) {
                    }
                }).start();
    }

    /**
     * Hides the sponsor icon when the container is narrower than half the screen width, and shows
     * it otherwise.
     */
    private void updateSponsorVisibility(int parentWidth) {

        // The float cast keeps the ratio from truncating to 0. For example, with a screen width of 1080 a
        // width of 500 gives about 0.46, so the sponsor icon is hidden.
        if((float)parentWidth / deviceSize.getScreenWidth() < 0.5F ) {
            if(sponsorIconView != null) {
                sponsorIconView.setVisibility(View.GONE);
            }
        }
        else {
            if(sponsorIconView != null) {
                sponsorIconView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every image shares one params object, so the first image's width stands for the whole ad.
     * The result is 0 before setContainer runs, with no images, or when the params are missing.
     */
    @Override
    public int getAdWidth() {
        if(imageViews != null && imageViews.size() > 0) {
            if(imageViews.get(0).getLayoutParams() != null) {
                return imageViews.get(0).getLayoutParams().width;
            }
        }

        return 0;
    }

    @Override
    public int getAdHeight() {
        if(imageViews != null && imageViews.size() > 0) {
            if(imageViews.get(0).getLayoutParams() != null) {
                return imageViews.get(0).getLayoutParams().height;
            }
        }

        return 0;
    }

    /**
     * Order matters: the base container is set and sized, the images are stacked and hidden, the
     * icons are added above them, and then the first image is revealed without a fade.
     */
    @Override
    public void setContainer(ViewableLayout parent) {
        super.setContainer(parent);

        container.setBackgroundColor(Color.BLACK);

        applySize(getCurrentAdSize());

        RelativeLayout.LayoutParams layoutParams = createCenterLayoutParams();

        imageViews = new ArrayList<View>();

        // Only slots whose asset is present get a view, so the list holds zero to three images.
        // All of them share id contentViewId and the same params.
        for(AssetSlot assetSlot : imageTypes) {
            if(!adModel.hasAsset(assetSlot)) {
                continue;
            }

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            imageView.setLayoutParams(layoutParams);
            imageView.setId(contentViewId + 0);

            AlphaUtil.setAlpha(imageView, 0F);

            imageView.setVisibility(View.INVISIBLE);

            loadImage(assetSlot, imageView);

            imageViews.add(imageView);

            parent.addView(imageView);
        }

        // Auto-sized ads chain the sponsor views off contentViewId; fixed-size ones pass 0.
        int chainOffset = (adSize.isAutoWidth() || adSize.isAutoHeight()) ? contentViewId : 0;

        if(!hideAdIcon) {
            adIconView = createAdIcon(false, chainOffset);
            if (adIconView != null) {
                parent.addView(adIconView);
            }
        }

        if(!hideSponsorIcon) {
            int iconWidth = deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_W);
            int iconHeight = deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_H);
            int iconMargin = deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_MG);

            sponsorIconView = createPositionedIcon(iconWidth, iconHeight, iconMargin, false, chainOffset, false, false);
            if (sponsorIconView != null) {
                parent.addView(sponsorIconView);
            }
        }

        // Timing restarts on the next tick, so time that passed before this call is not counted.
        lastTickTime = -1;

        // The first image is shown at full alpha without a fade. With no images currentIndex stays
        // -1 and nothing is shown.
        if(imageViews.size() > 0) {
            currentIndex = 0;

            View v = imageViews.get(currentIndex);
            v.setVisibility(View.VISIBLE);
            AlphaUtil.setAlpha(v, 1F);
        }

        updateSponsorVisibility(container.getWidth());
    }

    /**
     * The base relayout runs first, then the controls are laid out again for the same new size.
     */
    @Override
    public void relayout(CEAdSize newSize) {
        super.relayout(newSize);
        layoutControls(newSize);
    }

    /**
     * Adds the time since the previous tick to elapsedTime and switches once it passes
     * displayTime. After a switch elapsedTime becomes -transitionTime, so with the defaults the
     * next switch comes about 3500 ms later: 500 ms of fade plus 3000 ms of display. The index
     * wraps, so three images go 0, 1, 2, 0. It returns true in every case.
     */
    protected boolean advanceSlideshow(long currentTime) {

        if(lastTickTime == -1) {
            lastTickTime = currentTime;
            return true;
        }

        elapsedTime += currentTime - lastTickTime;
        lastTickTime = currentTime;

        // The size check keeps the modulo below from dividing by zero when no image exists.
        if(elapsedTime > displayTime && imageViews.size() > 0) {
            int oldIndex = currentIndex;

            currentIndex = (currentIndex + 1) % imageViews.size();

            crossfade(oldIndex, currentIndex);

            elapsedTime = -transitionTime;
        }

        return true;
    }

    /**
     * Time spent hidden is dropped, because lastTickTime and elapsedTime are reset before the
     * first tick records the start time.
     */
    @Override
    public boolean show() {
        if(!super.show()) {
            return false;
        }

        lastTickTime = -1;
        elapsedTime = 0;

        if(advanceSlideshow(System.currentTimeMillis()) && mainHandler != null) {
            // The callback is removed first so that a repeated show() does not start a second
            // chain of ticks.
            mainHandler.removeCallbacks(rotateTask);
            mainHandler.postDelayed(rotateTask, 100);
        }

        return true;
    }

    /**
     * Removing the pending tick stops the rotation, and the image on screen stays where it is.
     */
    @Override
    public boolean hide() {
        if(!super.hide()) {
            return false;
        }

        if(mainHandler != null) {
            mainHandler.removeCallbacks(rotateTask);
        }

        return true;
    }

    /**
     * Reposts itself every 100 ms while mainHandler exists. hide() stops it by removing the
     * callback.
     */
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // advanceSlideshow always returns true, so the chain ends only when mainHandler is
            // null or the callback has been removed.
            if(advanceSlideshow(System.currentTimeMillis()) && mainHandler != null) {
                mainHandler.postDelayed(rotateTask, 100);
            }
        }
    };

    /**
     * The constructor is package-private, so code outside this package creates the view through
     * this factory.
     */
    public static class Factory implements ViewFactory {

        @Override
        public BaseAdView createView(Context context, AdFormat adFormat, AdUnit adModel,
                                            ViewFactory.ViewListener viewListener) {
            return new ImageSlideshowView(context, adFormat, adModel, viewListener);
        }
    }
}
