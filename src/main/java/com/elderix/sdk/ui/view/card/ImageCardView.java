/*
 * Shows the IMAGE1 asset centred at banner size and drives registered TickListeners from a
 * repeating main-handler task. show starts the tick loop only when listeners exist, resuming them
 * first if hide had paused them; hide stops the loop and pauses them. createCloseButton builds a
 * top-right button that calls goBack.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.ReplayConfig;
import com.elderix.sdk.cache.SplashConfig;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.format.ContentType;
import com.elderix.sdk.util.ThreadUtils;

import app.filetask.ScalableImageView;
import app.filetask.ViewableLayout;
import com.elderix.sdk.ui.viewability.ViewabilityTracker;

import java.util.ArrayList;

public class ImageCardView extends BaseAdView {
    protected ScalableImageView adView = null;
    protected ImageButton closeButton = null;
    protected ReplayConfig replayConfig = null;
    protected SplashConfig splashConfig = null;
    private boolean listenersPaused = false;

    /**
     * Reposts itself every 100 ms while a handler exists and always passes 0 as millis, so
     * listeners get one call per tick rather than elapsed time.
     */
    protected Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            for(TickListener listener : timedActions) {
                listener.tick(0);
            }
            if(mainHandler != null)
                mainHandler.postDelayed(tickRunnable, 100);
        }
    };

    public ImageCardView(Context context, AdFormat format, AdUnit model, ViewFactory.ViewListener listener) {
        super (context, format, model, listener);
        splashConfig = SplashConfig.getInstance(context);
        replayConfig = ReplayConfig.getInstance(context);
        // timedActions starts empty, so ticking stays off until a listener is added.
        timedActions = new ArrayList<TickListener>();
    }

    @Override
    public int getAdHeight() {
        return this.getBannerHeight();
    }

    @Override
    public int getAdWidth() {
        return this.getBannerWidth();
    }

    /**
     * Builds a w by h close button pinned top-right that calls goBack on click and swaps between
     * the pressed and normal drawables on touch; it is not added to any layout here.
     */
    protected ImageButton createCloseButton(int w, int h, String url, String pressedUrl) {
        RelativeLayout.LayoutParams layoutParams;
        ImageButton closeButton;

        layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        closeButton = new ImageButton(this.context);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ImageCardView.this.goBack();
            }
        });

        closeButton.setBackgroundDrawable(resourceLoader.loadDrawable(url));
        closeButton.setOnTouchListener(
                ThreadUtils.createPressedTouchListener(
                        resourceLoader.loadDrawable(pressedUrl),
                        resourceLoader.loadDrawable(url)
                        ));

        return closeButton;
    }

    /**
     * Marks the content as image, then adds a banner-sized image view centred in the container,
     * loads IMAGE1 into it and routes its touches through createTouchHandler.
     */
    @Override
    public void setContainer(ViewableLayout container) {
        super.setContainer(container);

        setContentType(ViewabilityTracker.ContentType.IMAGE);

        int w = this.getBannerWidth();
        int h = this.getBannerHeight();

        RelativeLayout.LayoutParams adLayout = new RelativeLayout.LayoutParams(w, h);
        adLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.adView = createImage(w, h, adLayout);
        this.adView.setOnTouchListener(createTouchHandler());
        this.loadImage(AssetSlot.IMAGE1, this.adView);

        container.addView(this.adView);
    }

    /**
     * Returns false when the base show does, leaving the tick loop untouched.
     */
    @Override
    public boolean show()
    {
        if(!super.show())
            return false;

        if(mainHandler != null && timedActions.size() > 0)
        {
            // Removing any pending tick first keeps a repeated show from running two loops at
            // once.
            mainHandler.removeCallbacks(tickRunnable);
            if(listenersPaused)
            {
                for(TickListener listener : timedActions)
                {
                    listener.resume();
                }
                listenersPaused = false;
            }
            mainHandler.post(tickRunnable);
        }

        return true;
    }

    @Override
    public boolean hide()
    {
        if(!super.hide())
            return false;

        // Listeners are paused only when a handler exists. show restarts ticking and resumes them.
        if(mainHandler != null)
        {
            mainHandler.removeCallbacks(tickRunnable);
            for(TickListener listener : timedActions)
            {
                listener.pause();
            }
            listenersPaused = true;
        }

        return true;
    }
}
