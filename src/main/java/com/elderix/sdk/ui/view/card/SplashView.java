/*
 * Splash variant of the video ad view that sizes its pieces from config. The replay overlay is
 * centred at the configured replay size, the tag view uses the splash tag dimensions, and the
 * countdown label sits top-right, inset by the side margin. A replay click notifies the presenter,
 * performs a pending redraw once and shows the view again.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.LayoutConfig.LayoutDimensionKey;
import com.elderix.sdk.cache.ReplayConfig.ReplayKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.VideoAsset;

import app.filetask.CountdownLabel;
import app.filetask.ScalableImageView;

public class SplashView extends VideoAdView {
    public SplashView(Context context, AdFormat format, AdUnit model, ViewFactory.ViewListener listener) {
        super(context, format, model, listener);
    }

    @Override
    protected RelativeLayout.LayoutParams createOverlayLayoutParams()
    {
        int    w = audioSizeConfig.getDimension(ReplayKey.REPLAY_WIDTH);
        int    h = audioSizeConfig.getDimension(ReplayKey.REPLAY_HEIGHT);

        RelativeLayout.LayoutParams overlayLayout =
            new RelativeLayout.LayoutParams(
                    w,
                    h
                    );
        overlayLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        return overlayLayout;
    }

    /**
     * Ignores the incoming w, h, left and top: size and top margin come from the splash tag config
     * and left is forced to 0, so only style passes through.
     */
    @Override
    protected ScalableImageView createTagView(int w, int h, int left, int top, int style)
    {
        w = audioSizeConfig.getDimension(ReplayKey.SPLASH_WIFI_TAG_WIDTH);
        h = audioSizeConfig.getDimension(ReplayKey.SPLASH_WIFI_TAG_HEIGHT);
        top = audioSizeConfig.getDimension(ReplayKey.SPLASH_WIFI_TAG_TOP_MARGIN);

        return super.createTagView(w, h, 0, top, style);
    }

    /**
     * Returns MO_BD_SIDE_MG for every format, SPLASH included.
     */
    protected int getSideMargin() {
        switch(this.adFormat) {
            case SPLASH: break;
        }
        return this.deviceSize.getDimension(LayoutDimensionKey.MO_BD_SIDE_MG);
    }

    @Override
    protected RelativeLayout.LayoutParams getSdkKey() {
        return createCenterLayoutParams();
    }

    @Override
    protected View.OnClickListener createReplayClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adPresenter != null) {
                    adPresenter.onPlayComplete();
                }

                if(needsRedraw) {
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
            this.showCover();
        }
    }

    /**
     * Returns null without ad info, so callers must handle that; the label's height and its text
     * size both use SP_V_COUNTDOWN_TX_SZ.
     */
    protected CountdownLabel createCountdownView() {
        if(!hasAdInfo) {
            return null;
        }

        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(
                    this.deviceSize.getDimension(LayoutDimensionKey.SP_V_COUNTDOWN_TX_W),
                    this.deviceSize.getDimension(LayoutDimensionKey.SP_V_COUNTDOWN_TX_SZ)
                    );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = this.deviceSize.getDimension(LayoutDimensionKey.SP_V_COUNTDOWN_T_MG);
        // The right inset adds the side margin, e.g. 12 + 16 gives 28.
        layoutParams.rightMargin = this.deviceSize.getDimension(LayoutDimensionKey.SP_V_COUNTDOWN_R_MG) + this.getSideMargin();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Counts down from the video asset's duration, narrowed from long to int.
        long duration = ((VideoAsset) adModel.getAsset(AssetSlot.VIDEO)).getDuration();
        CountdownLabel label = new CountdownLabel(context, (int) duration, this.deviceSize.getDimension(LayoutDimensionKey.SP_V_COUNTDOWN_TX_SZ));
        label.setLayoutParams(layoutParams);
        return label;
    }
}
