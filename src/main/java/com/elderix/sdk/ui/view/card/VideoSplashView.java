/*
 * Video ad view for splash that fits the video inside the configured content area once, in the
 * constructor, and reports that fitted size as its banner size. The countdown label is anchored to
 * baseView's bottom-left with config margins, and addCountdown attaches it and then calls
 * registerComponents. The replay overlay is centred, the tag view takes its size from config, and
 * a replay click does a one-time redraw before show.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.ReplayConfig.ReplayKey;
import com.elderix.sdk.cache.SplashConfig.SplashKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.VideoAsset;

import app.filetask.CountdownLabel;
import app.filetask.ScalableImageView;

public class VideoSplashView extends VideoAdView {
    /**
     * Fitted video size, fixed at construction and returned by getBannerWidth and getBannerHeight.
     */
    private int videoWidth;
    private int videoHeight;

    public VideoSplashView(Context context, AdFormat format, AdUnit model, ViewFactory.ViewListener listener) {
        super(context, format, model, listener);

        int maxHeight = videoSizeConfig.getDimension(SplashKey.CONTENT_HEIGHT);
        int maxWidth = videoSizeConfig.getDimension(SplashKey.CONTENT_WIDTH);
        VideoAsset va = (VideoAsset) model.getAsset(AssetSlot.VIDEO);
        int h = va.getHeight();
        int w = va.getWidth();
        // Scale factors per axis; the smaller one wins so the whole video fits, and it may scale
        // up as well as down.
        float fit_x = (float)maxWidth / (float)w;
        float fit_y = (float)maxHeight / (float)h;

        // scale the video to fit inside the content area, keeping its aspect ratio
        if(fit_x > fit_y)
        {
            // Height is the limit, e.g. a 480x800 video in 720x1000 gives fit_x 1.5 and fit_y
            // 1.25, so 600x1000.
            this.videoWidth = (int)((float)w * fit_y);
            this.videoHeight = maxHeight;
        }else
        {
            // Width is the limit, ties included, e.g. 1280x720 in 720x1000 gives fit_x 0.5625, so
            // 720x405.
            this.videoWidth = maxWidth;
            this.videoHeight = (int)((float)h * fit_x);
        }
    }

    @Override
    protected RelativeLayout.LayoutParams createOverlayLayoutParams()
    {
        int    w = videoSizeConfig.getDimension(SplashKey.REPLAY_WIDTH);
        int    h = videoSizeConfig.getDimension(SplashKey.REPLAY_HEIGHT);
        RelativeLayout.LayoutParams overlayLayout = new RelativeLayout.LayoutParams(w, h);
        overlayLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        return overlayLayout;
    }

    /**
     * The incoming w, h, left and top are replaced by splash tag config values with left 0; only
     * style passes through.
     */
    @Override
    protected ScalableImageView createTagView(int w, int h, int left, int top, int style){
        w = audioSizeConfig.getDimension(ReplayKey.SPLASH_WIFI_TAG_WIDTH);
        h = audioSizeConfig.getDimension(ReplayKey.SPLASH_WIFI_TAG_HEIGHT);
        top = audioSizeConfig.getDimension(ReplayKey.SPLASH_WIFI_TAG_TOP_MARGIN);
        return super.createTagView(w, h, 0, top, style);
    }

    /**
     * Does nothing without ad info; otherwise it stores the new label in adInfoView, adds it to
     * container and then calls registerComponents.
     */
    protected void addCountdown(ViewGroup container) {
        if(hasAdInfo) {
            adInfoView = createCountdownView();
            container.addView(adInfoView);
            this.registerComponents();
        }
    }

    @Override
    protected RelativeLayout.LayoutParams getSdkKey() {
        return createCenterLayoutParams();
    }

    /**
     * Notifies the presenter, runs onPaused once if a redraw is pending, then shows the view
     * again.
     */
    @Override
    protected View.OnClickListener createReplayClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adPresenter != null)
                    adPresenter.onPlayComplete();

                if (needsRedraw) {
                    needsRedraw = false;
                    onPaused();
                }

                show();
            }
        };
    }

    /**
     * Shows the cover only while restarting and when getContentSize returns false.
     */
    @Override
    protected void onVideoPaused() {
        super.onVideoPaused();

        if(restarting && !getContentSize()) {
            showCover();
        }
    }

    /**
     * Returns null without ad info. The label is anchored to baseView by id, so baseView must
     * exist with its id set before this runs.
     */
    protected CountdownLabel createCountdownView() {
        if(!hasAdInfo)
        {
            return null;
        }

        int w = videoSizeConfig.getDimension(SplashKey.G_COUNTDOWN_TEXT_WIDTH);
        int h = videoSizeConfig.getDimension(SplashKey.G_COUNTDOWN_TEXT_SIZE);

        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(
                    w,
                    h
                    );
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, baseView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, baseView.getId());

        // Left margin from isRatioSupported and bottom margin from updatePosition, each a
        // videoSizeConfig dimension.
        layoutParams.leftMargin = isRatioSupported();
        layoutParams.bottomMargin = updatePosition();

        long duration = ((VideoAsset)adModel.getAsset(AssetSlot.VIDEO)).getDuration();
        // Text size uses G_COUNTDOWN_TEXT_SIZE, the same value as the label height.
        CountdownLabel label = new CountdownLabel(context, (int) duration, videoSizeConfig.getDimension(SplashKey.G_COUNTDOWN_TEXT_SIZE));
        label.setLayoutParams(layoutParams);
        return label;
    }

    protected int isRatioSupported() {
        return this.videoSizeConfig.getDimension(SplashKey.G_COUNTDOWN_SIDE_MARGIN);
    }

    protected int updatePosition() {
        return this.videoSizeConfig.getDimension(SplashKey.G_COUNTDOWN_BOTTOM_MARGIN);
    }

    /**
     * Both banner dimensions report the fitted video size, not the content area.
     */
    @Override
    protected int getBannerWidth() {
        return videoWidth;
    }

    @Override
    protected int getBannerHeight() {
        return videoHeight;
    }
}
