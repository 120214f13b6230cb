/*
 * Builds the rewarded-video ad view. The constructor fits the video into a container chosen by its
 * orientation, and getBannerWidth and getBannerHeight hand that fitted size to getSdkKey.
 * computeRotation compares the display rotation with the video's orientation, and both
 * setContainer and onConfigurationChanged pass its result to updateRotation. updateRotation
 * re-anchors and turns the info panel, tag, skip controls, playback state and end-card views. Once
 * playback ends, onVideoPaused swaps the playing overlays for the end card with its dimming layer
 * and centred CTA button, and from then on show() returns false without calling the superclass.
 */
package app.filetask;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.cache.LayoutConfig;
import com.elderix.sdk.cache.LayoutConfig.LayoutDimensionKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.TextAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.DisplayController;
import com.elderix.sdk.ui.view.card.SplashView;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.elderix.sdk.util.ThreadUtils;

/**
 * Rewarded end-card view. It sizes its content to the video's aspect ratio and rotates its overlay
 * views to match the display against the video's orientation. It shows an end card after playback
 * when videoEnded is set.
 */
public class RewardedEndCardView extends SplashView {
    /**
     * Half-transparent black layer over the end card; null when the ad has no CALL_TO_ACTION
     * asset, and set only in setContainer.
     */
    protected ScalableImageView ctaOverlay = null;
    /**
     * ctaWidth and ctaHeight take the wave config's min and max offsets in createAudioWaveView and
     * stay 0 until then; updateRotation uses half their difference to shift the turned panel.
     */
    private float ctaWidth = 0;
    private float ctaHeight = 0;
    /**
     * Fitted content size, worked out once in the constructor; getBannerWidth and getBannerHeight
     * return it, so getSdkKey sizes the base view to it.
     */
    private int fittedWidth = 0;
    private int fittedHeight = 0;
    /**
     * CTA button group built by isRatioSupported; it is null under the same condition as
     * ctaOverlay, so the two are either both present or both absent.
     */
    protected RelativeLayout viewMoreLayout = null;
    /**
     * Degrees the overlays are turned, always 0, 90 or -90 as computeRotation returns; recomputed
     * on each configuration change.
     */
    private float rotation = 0;
    /**
     * End-card picture from the ENDCARD1 slot, kept hidden until showEndCard.
     */
    protected ScalableImageView endCardImage = null;
    /**
     * Set by showEndCard and never cleared in this class. Once true, show() returns false.
     */
    protected boolean endCardShown = false;
    /**
     * sideMargin and edgeMargin come from the offsets passed to createTagView(...). They stay 0 until that
     * call, and layoutButton swaps them per rotation.
     */
    private int sideMargin;
    private int edgeMargin;
    /**
     * True when the video is at least as tall as it is wide; the constructor overwrites the
     * default, and the value never changes after that because it depends only on the video size.
     */
    protected boolean portrait = true;

    /**
     * Factory that yields this rewarded view for any format or model.
     */
    public static class Factory implements ViewFactory {

        @Override
        public BaseAdView createView(Context context, AdFormat adFormat, AdUnit adModel,
                ViewListener listener) {
            return new RewardedEndCardView(context, adFormat, adModel, listener);
        }
        
    }
    
    public RewardedEndCardView(Context context, AdFormat adFormat, AdUnit adModel,
            ViewFactory.ViewListener listener) {
        super(context, adFormat, adModel, listener);
        // portrait must be known before computeRotation and the container choice below, since both
        // read it.
        this.portrait = isPortrait(adModel);
        this.rotation = computeRotation(context, this.portrait);
        int containerWidth = 0;
        // The container size comes from the replay config in portrait and from the splash config otherwise.
        if(this.portrait) containerWidth = this.audioSizeConfig.getContentWidth(); 
        else containerWidth = this.videoSizeConfig.getContentWidth();
        int containerHeight = 0;
        if(this.portrait) containerHeight = this.audioSizeConfig.getContentHeight();
        else containerHeight = this.videoSizeConfig.getContentHeight();
        // The cast assumes the VIDEO asset is a VideoAsset; any other type throws
        // ClassCastException.
        VideoAsset videoAsset = (VideoAsset) adModel.getAsset(AssetSlot.VIDEO);
        int srcHeight = videoAsset.getHeight();
        int srcWidth = videoAsset.getWidth();
        // Fit the video into the container while keeping its aspect ratio
        if(srcWidth > containerWidth || srcHeight > containerHeight) {
            float widthScale = ((float)srcWidth)/containerWidth;
            float heightScale = ((float)srcHeight)/containerHeight;
            if(widthScale > heightScale) {
                this.fittedWidth = containerWidth;
                this.fittedHeight = (int)(((float)srcHeight)/widthScale);
            } else {
                this.fittedWidth = (int)(((float)srcWidth)/heightScale);
                this.fittedHeight = containerHeight;
            }
            
        } else {
            // Otherwise the smaller ratio grows both sides: 640x480 in 1280x720 gives ratios 2 and
            // 1.5, so height wins and the result is 960x720. Equal ratios take the second branch
            // and fill the width.
            float widthScale = ((float)containerWidth)/srcWidth;
            float heightScale = ((float)containerHeight)/srcHeight;
            if(widthScale > heightScale) {
                this.fittedWidth = (int)(((float)srcWidth)*heightScale);
                this.fittedHeight = containerHeight;
            } else {
                this.fittedWidth = containerWidth;
                this.fittedHeight = (int)(((float)srcHeight)*widthScale);
            }
            
        }
        
        this.initialized = true;
    }
    
    /**
     * Maps the display rotation against the video orientation. A portrait video gets 0 at
     * ROTATION_0 and ROTATION_180, -90 at ROTATION_90 and 90 at ROTATION_270. A landscape video
     * gets 90 at ROTATION_0 and ROTATION_180 and 0 otherwise. Only 0, 90 and -90 come out, the
     * three values every layout helper below handles.
     */
    private float computeRotation(Context context, boolean portrait) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        switch(display.getRotation()) {
            case Surface.ROTATION_0:
                if(!portrait) return 90.0f;
                break;
            case Surface.ROTATION_90:
                if(portrait) return -90.0f;
                break;
            case Surface.ROTATION_270:
                if(portrait) return 90.0f;
                break;
            case Surface.ROTATION_180:
                if(!portrait) return 90.0f;
                break;
        }
        return 0.0f;
    }
    
    /**
     * Returns "" when the model or its CTA asset is null. It assumes the CTA asset is a
     * TextAsset.
     */
    private String getCtaText(AdUnit adModel) {
        if(adModel != null) {
            Asset ctaAsset = adModel.getAsset(AssetSlot.CALL_TO_ACTION);
            if(ctaAsset != null) {
                return ((TextAsset)ctaAsset).getText();
            }
        }
        return "";
        
    }
    
    @Override
    protected AudioWaveLayout createAudioWaveView() {
        AudioWaveLayout audioWaveView = null;
        // Portrait uses createGAudioWaveConfigFromJ, anchored top-left with stepHeight as the top
        // margin and jitterRange as the left margin. Landscape uses createGAudioWaveConfigFromI,
        // anchored top-right with those two margins swapped. Either way the view is maxOffset high
        // and wraps its width.
        if(portrait) {
            AudioWaveLayout.WaveResources config = this.createGAudioWaveConfigFromJ();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, config.getMaxOffset());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = config.getStepHeight();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = config.getJitterRange();
            // The offsets are recorded here because updateRotation needs the panel's size before
            // it has been measured.
            this.ctaWidth = config.getMinOffset();
            this.ctaHeight = config.getMaxOffset();
            audioWaveView = AudioWaveLayout.create(this.context, config, layoutParams, DisplayController.DisplayMode.NORMAL);
            audioWaveView.setOnTouchListener(this.touchListener);
            return audioWaveView;
        }
        AudioWaveLayout.WaveResources config = this.createGAudioWaveConfigFromI();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, config.getMaxOffset());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.topMargin = config.getJitterRange();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = config.getStepHeight();
        this.ctaWidth = config.getMinOffset();
        this.ctaHeight = config.getMaxOffset();
        audioWaveView = AudioWaveLayout.create(this.context, config, layoutParams, DisplayController.DisplayMode.NORMAL);
        audioWaveView.setOnTouchListener(this.touchListener);
        return audioWaveView;
    }
    
    /**
     * Null views are skipped, so optional views such as ctaOverlay or viewMoreLayout can be passed
     * as they are.
     */
    private void setViewRotation(View view, float rotation) {
        if(view != null) {
            ViewAnimation.of(view).setDuration(0).rotation(rotation);
        }
    }
    
    /**
     * Turns and shifts a view in one chain, for turned views that also need moving; null views are
     * skipped.
     */
    private void setViewTransform(View view, float rotation, float translationX, float translationY) {
        if(view != null) {
            ViewAnimation.of(view).setDuration(0).rotation(rotation).translationX(translationX).translationY(translationY);
        }
    }
    
    /**
     * Re-anchors a view to one parent corner by rotation: 0 gives top-left, 90 top-right and -90
     * bottom-left, and addRule(verb, 0) clears the two opposite anchors. It edits the view's
     * existing params, so the view must already hold RelativeLayout.LayoutParams. Any other
     * rotation leaves the rules as they were.
     */
    private void applyRotationRules(View view, int rotation) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        switch(rotation) {
            case 0:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                break;
            case 90:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                break;
            case -90:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                break;
        }
        // Handing the edited params back makes the view request a new layout with the changed
        // rules.
        view.setLayoutParams(layoutParams);
    }
    
    /**
     * Places btnView next to audioWaveView: right of it at 0, below it at 90, above it at -90. sideMargin and
     * edgeMargin swap roles with the rotation.
     */
    private void layoutButton(ScalableImageView btnView, float rotation) {
        // With createTagView offsets offsetX 20 and offsetY 10, edgeMargin is 20 and sideMargin is
        // 10. At 0 the tag gets top 10 and left 20, at 90 top 20 and right 10, and at -90 bottom
        // 20 and left 10. audioWaveView must exist, and its id is what the rules point at.
        applyRotationRules(btnView, (int)rotation);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnView.getLayoutParams();
        switch((int)rotation) {
            case 0:
                layoutParams.topMargin = this.sideMargin;
                layoutParams.leftMargin = this.edgeMargin;
                // This clears the left anchor applyRotationRules just set, so RIGHT_OF audioWaveView alone
                // fixes the horizontal position.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.BELOW, 0);
                layoutParams.addRule(RelativeLayout.ABOVE, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, this.audioWaveView.getId());
                break;
            case 90:
                layoutParams.topMargin = this.edgeMargin;
                layoutParams.rightMargin = this.sideMargin;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.BELOW, this.audioWaveView.getId());
                layoutParams.addRule(RelativeLayout.ABOVE, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                break;
            case -90:
                layoutParams.bottomMargin = this.edgeMargin;
                layoutParams.leftMargin = this.sideMargin;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.BELOW, 0);
                layoutParams.addRule(RelativeLayout.ABOVE, this.audioWaveView.getId());
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                break;
        }
        btnView.setLayoutParams(layoutParams);
    }
    
    /**
     * The mask gets fresh square params on each call, so no anchors or margins carry over:
     * top-right at 0, bottom-right at 90, top-left at -90, all with no margin.
     */
    private void layoutSkipMask(ScalableImageView skpMsk, float rotation, LayoutConfig config) {
        int size = config.getDimension(LayoutDimensionKey.SKIPPABLE_MASK_SIZE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        
        if(rotation == 0.0f) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if(rotation == 90.0f) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if(rotation == -90.0f) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
        
        skpMsk.setLayoutParams(layoutParams);
    }
    
    /**
     * Re-anchors the info panel through applyRotationRules, then sets its margins. At 0 they come
     * from createGAudioWaveConfigFromJ (top stepHeight, left jitterRange). At 90 and -90 they come
     * from createGAudioWaveConfigFromI, with stepHeight as the top or bottom margin and
     * jitterRange as the right or left. The params object is reused, so a margin set for one
     * rotation stays in place under another.
     */
    private void layoutInfoPanel(AudioWaveLayout audioWaveLayout, float rotation) {
        applyRotationRules(audioWaveLayout, (int) rotation);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) audioWaveLayout.getLayoutParams();
        if(rotation == 0.0f) {
            AudioWaveLayout.WaveResources config = this.createGAudioWaveConfigFromJ();
            layoutParams.topMargin = config.getStepHeight();
            layoutParams.leftMargin = config.getJitterRange();
        } else if(rotation == 90.0f) {
            AudioWaveLayout.WaveResources config = this.createGAudioWaveConfigFromI();
            layoutParams.topMargin = config.getStepHeight();
            layoutParams.rightMargin = config.getJitterRange();
        } else if(rotation == -90.0f) {
            AudioWaveLayout.WaveResources config = this.createGAudioWaveConfigFromI();
            layoutParams.bottomMargin = config.getStepHeight();
            layoutParams.leftMargin = config.getJitterRange();
        }
        audioWaveLayout.setLayoutParams(layoutParams);
    }
    
    /**
     * Only re-anchors the sliding hint; setViewRotation applies its turn separately.
     */
    private void applyRotation(SlidingHintView slidingHintView, float rotation) {
        applyRotationRules(slidingHintView, (int) rotation);
    }
    
    /**
     * Fresh params again: a square of SKIPPABLE_SIZE with SKIPPABLE_MARGIN on both anchored edges.
     * For each rotation it takes the same corner as the mask: top-right, bottom-right or top-left.
     */
    private void layoutSkipButton(CountdownView skipView, float rotation, LayoutConfig config) {
        int size = config.getDimension(LayoutDimensionKey.SKIPPABLE_SIZE);
        int margin = config.getDimension(LayoutDimensionKey.SKIPPABLE_MARGIN);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);

        if(rotation == 0.0f) {
            layoutParams.topMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if(rotation == 90.0f) {
            layoutParams.bottomMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if(rotation == -90.0f) {
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = margin;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
        
        skipView.setLayoutParams(layoutParams);
    }
    
    /**
     * Applies one rotation to every overlay, setting anchors and margins first and then the turns
     * and shifts. audioWaveView, skipMask and skipView are used without null checks, so all three
     * must exist before this runs; tagView and playbackState are optional.
     */
    private void updateRotation(float rotation) {
        this.layoutInfoPanel(this.audioWaveView, rotation);
        // deviceSize serves as the LayoutConfig for both skip controls.
        this.layoutSkipMask(this.skipMask, rotation, this.deviceSize);
        this.layoutSkipButton(this.skipView, rotation, this.deviceSize);
        this.setViewRotation(this.adInfoView, rotation);
        this.setViewRotation(this.skipView, rotation);
        // Shift the rotated info panel so it stays inside the visible area
        float translation = 0.0f;
        // With ctaWidth 300 and ctaHeight 100 the shift is 100 px at 90 and -100 at -90, applied
        // to both x and y. At 0 it stays 0, as it does while both fields are still 0.
        if(rotation == 90.0f) {
            translation = this.ctaWidth*0.5f - this.ctaHeight*0.5f;
        } else if(rotation == -90.0f) {
            translation = -(this.ctaWidth*0.5f - this.ctaHeight*0.5f);
        }
        
        this.setViewTransform(this.audioWaveView, rotation, translation, translation);
        
        if(this.tagView != null) {
            this.layoutButton(this.tagView, rotation);
            float tagTranslation = 0.0f;
            
            // The tag adds half of its width minus its height, signed by the rotation: a 120x40
            // tag gives 40 at 90 and -40 at -90. Its y shift is twice the panel shift plus that
            // amount, so with a panel shift of 100 it moves 240 at 90. This reads the params width
            // and height, so they must be pixel sizes rather than WRAP_CONTENT or MATCH_PARENT.
            if(rotation == 90.0f || rotation == -90.0f) {
                tagTranslation = ((float)this.tagView.getLayoutParams().width - this.tagView.getLayoutParams().height)*0.5f * (rotation/90.0f);
            }
            this.setViewTransform(this.tagView, rotation, tagTranslation, translation*2.0f + tagTranslation);
        }
        // playbackState is re-anchored and turned here; onConfigurationChanged and hideCover set
        // its tilt separately.
        if(this.playbackState != null) {
            this.applyRotation(this.playbackState, rotation);
            this.setViewRotation(this.playbackState, rotation);
        }

        // The end-card views are only turned, not re-anchored; any that are still null are
        // skipped.
        this.setViewRotation(this.endCardImage, rotation);
        this.setViewRotation(this.ctaOverlay, rotation);
        this.setViewRotation(this.viewMoreLayout, rotation);
        
        // animateRotation is protected, so a subclass can change how the base view turns.
        this.animateRotation(rotation);
    }
    
    /**
     * Square videos count as portrait, so 1080x1080 gives true. Like the constructor, this casts
     * the VIDEO asset to VideoAsset.
     */
    private boolean isPortrait(AdUnit adModel) {
        VideoAsset asset = (VideoAsset)adModel.getAsset(AssetSlot.VIDEO);
        int height = asset.getHeight();
        int width = asset.getWidth();
        return width > height ? false : true;
    }

    @Override
    protected boolean getContentSize() {
        return false;
    }
    
    /**
     * Records offsetY as sideMargin and offsetX as edgeMargin before delegating, so layoutButton
     * can use them later; every argument reaches the superclass unchanged.
     */
    @Override
    protected ScalableImageView createTagView(int width, int height, int offsetX, int offsetY, int offsetZ) {
        this.sideMargin = offsetY;
        this.edgeMargin = offsetX;
        return super.createTagView(width, height, offsetX, offsetY, offsetZ);
    }

    protected void animateRotation(float rotation) {
        ViewAnimation.of(this.baseView).setDuration(0).rotation(rotation);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // The display may have turned while the video's orientation stays fixed, so only rotation
        // is recomputed. playbackState gets the new tilt before updateRotation lays everything out
        // again.
        this.rotation = computeRotation(this.context, this.portrait);
        if(this.playbackState != null) {
            this.playbackState.setTiltDegrees(this.rotation);
        }
        updateRotation(this.rotation);
    }

    /**
     * The base view is sized to the fitted content and centred: a 960x720 fit in a 1280-wide
     * parent leaves 160 px on each side.
     */
    @Override
    protected RelativeLayout.LayoutParams getSdkKey() {
        RelativeLayout.LayoutParams sdkKeyLayoutParams = new RelativeLayout.LayoutParams(this.getBannerWidth(), this.getBannerHeight());
        sdkKeyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return sdkKeyLayoutParams;
    }

    /**
     * No replay listener is supplied; hasReplayButton below also returns false.
     */
    @Override
    protected OnClickListener createReplayClickListener() {
        return null;
    }
    
    /**
     * The end-card views are created first so that hideEndCard and updateRotation act on them.
     * They start GONE, and every view is placed and turned before it is added to the container.
     */
    @Override
    public void setContainer(ViewableLayout container) {
        super.setContainer(container);
        this.endCardImage = this.createEndCardImage();
        this.ctaOverlay = this.createCtaOverlay();
        this.viewMoreLayout = this.isRatioSupported();
        this.hideEndCard();
        // the wave stays clear until the label or the end of a rotation shows it
        AlphaUtil.setAlpha(this.audioWaveView, 0f);
        // playbackState starts invisible.
        ThreadUtils.setVisibility(View.INVISIBLE, this.playbackState);
        // rotation still holds the constructor's value here, so the views start out laid out for
        // the display rotation seen at construction.
        this.updateRotation(this.rotation);
        ThreadUtils.addViews(container, new View[]{this.baseView, this.audioWaveView, this.tagView, this.playbackState,
                                   this.adInfoView, 
                                   this.endCardImage, this.ctaOverlay, this.viewMoreLayout, this.skipView, this.skipMask});
        this.registerComponents();
    }
    
    /**
     * The skip countdown starts on every play, including a resume after a pause; nothing here
     * resets it.
     */
    @Override
    protected void onVideoPlaying() {
        super.onVideoPlaying();
        if(this.skipView != null) {
            this.skipView.start();
        }
    }
    
    @Override
    protected boolean hasReplayButton() {
        return false;
    }

    @Override
    protected void onVideoPaused() {
        super.onVideoPaused();
        // getContentSize() always returns false here, so the end card shows whenever videoEnded is
        // set. Otherwise skipView is paused.
        if(this.videoEnded && !getContentSize()) {
            this.showEndCard();
        } else if(this.skipView != null) {
            this.skipView.pause();
        }
    }
    
    /**
     * Built from createCoverView and loaded from ENDCARD1; like ctaOverlay, it gets its own
     * createTouchHandler() listener.
     */
    protected ScalableImageView createEndCardImage() {
        ScalableImageView endCardImageView = this.createCoverView();
        this.loadImage(AssetSlot.ENDCARD1, endCardImageView);
        endCardImageView.setOnTouchListener(this.createTouchHandler());
        return endCardImageView;
    }
    
    /**
     * Dims the end card with black at alpha 128 of 255, about half opacity. The alpha is set on
     * the background drawable, not on the view, so only that colour is dimmed.
     */
    protected ScalableImageView createCtaOverlay() {
        if(this.adModel.getAsset(AssetSlot.CALL_TO_ACTION) != null) {
            ScalableImageView ctaOverlayImageView = this.createCoverView();
            ctaOverlayImageView.setBackgroundColor(Color.BLACK);
            ctaOverlayImageView.getBackground().setAlpha(128);
            ctaOverlayImageView.setOnTouchListener(this.createTouchHandler());
            return ctaOverlayImageView;
        }
        return null;
    }
    
    /**
     * Returns null when there is no CTA asset. The button image and its text share one params
     * object, so they overlap exactly, centred. Both use clickListener, so a tap on either counts.
     */
    protected RelativeLayout isRatioSupported() {
        // The params are built before the CTA check, so VIEW_MORE_W and VIEW_MORE_H are read from
        // deviceSize even when the CTA is missing.
        RelativeLayout.LayoutParams viewMoreLayoutParams = new RelativeLayout.LayoutParams(this.deviceSize.getDimension(LayoutDimensionKey.VIEW_MORE_W), this.deviceSize.getDimension(LayoutDimensionKey.VIEW_MORE_H));
        viewMoreLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if(this.adModel.getAsset(AssetSlot.CALL_TO_ACTION) != null) {
            RelativeLayout viewMoreLayout = new RelativeLayout(this.context);
            ScalableImageView viewMoreButtonImageView = new ScalableImageView(this.context, this.deviceSize.getDimension(LayoutDimensionKey.VIEW_MORE_W),  this.deviceSize.getDimension(LayoutDimensionKey.VIEW_MORE_H));
            viewMoreButtonImageView.setLayoutParams(viewMoreLayoutParams);
            // The bundled image is set as the background, so it stretches to the VIEW_MORE_W by
            // VIEW_MORE_H bounds.
            viewMoreButtonImageView.setBackgroundDrawable(this.resourceLoader.loadDrawable("rewarded_video_cta_btn.png"));
            viewMoreButtonImageView.setOnClickListener(this.clickListener);
            TextView buttonText = new TextView(this.context);
            buttonText.setText(this.getCtaText(this.adModel));
            buttonText.setLayoutParams(viewMoreLayoutParams);
            buttonText.setGravity(Gravity.CENTER);
            buttonText.setTypeface(null, Typeface.BOLD);
            buttonText.setTextColor(Color.parseColor("#ffffff"));
            buttonText.setOnClickListener(this.clickListener);
            // COMPLEX_UNIT_PX takes VIEW_MORE_TEXT_SIZE as raw pixels, with no density scaling.
            buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.deviceSize.getDimension(LayoutDimensionKey.VIEW_MORE_TEXT_SIZE));
            
            // The wrapper wraps its two children and is centred in its own parent.
            RelativeLayout.LayoutParams layoutParamsViewMore = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsViewMore.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewMoreLayout.setLayoutParams(layoutParamsViewMore);
            viewMoreLayout.addView(viewMoreButtonImageView);
            viewMoreLayout.addView(buttonText);
            return viewMoreLayout;
        }
        return null;
    }
    
    /**
     * Unlike showCover(), this uses GONE, so audioWaveView, playbackState and tagView no longer take layout space.
     */
    protected void showEndCard() {
        ThreadUtils.setVisibility(View.VISIBLE, this.endCardImage);
        ThreadUtils.setVisibility(View.VISIBLE, this.ctaOverlay);
        ThreadUtils.setVisibility(View.VISIBLE, this.viewMoreLayout);
        ThreadUtils.setVisibility(View.GONE, this.audioWaveView, this.playbackState, this.tagView);
        this.endCardShown = true;
    }
    
    /**
     * Only hides the end-card views. It does not bring back audioWaveView, playbackState or
     * tagView, and it leaves endCardShown as it is.
     */
    protected void hideEndCard() {
        ThreadUtils.setVisibility(View.GONE, this.endCardImage);
        ThreadUtils.setVisibility(View.GONE, this.ctaOverlay);
        ThreadUtils.setVisibility(View.GONE, this.viewMoreLayout);
    }

    @Override
    protected void showCover() {
        super.showCover();
        ThreadUtils.setVisibility(View.INVISIBLE, this.audioWaveView, this.playbackState, this.tagView);
    }

    /**
     * The current tilt is reapplied to playbackState when it becomes visible again.
     */
    @Override
    protected void hideCover() {
        super.hideCover();
        ThreadUtils.setVisibility(View.VISIBLE, this.audioWaveView, this.playbackState, this.tagView);
        if(this.playbackState != null) {
            this.playbackState.setTiltDegrees(this.rotation);
        }
    }

    /**
     * getBannerWidth() and getBannerHeight() report the fitted content size, not the raw video size.
     */
    @Override
    protected int getBannerWidth() {
        return this.fittedWidth;
    }
    
    @Override
    protected int getBannerHeight() {
        return this.fittedHeight;
    }

    @Override
    public boolean show() {
        if(this.endCardShown) return false;
        return super.show();
    }
    
    @Override
    protected boolean isSilentStart() {
        return false;
    }
    
}
