package app.filetask;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.util.ThreadUtils;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.CardVideoPlayer;
import com.elderix.sdk.ui.view.card.ViewFactory;

/**
 * Card that plays a video stream under a cover image. This subclass has no audio wave, since createAudioWaveView()
 * returns null, and expanded() supplies no touch listener.
 */
public class CardVideoStreamView extends CardVideoPlayer {
    public CardVideoStreamView(
            Context context,
            AdFormat adFormat, AdUnit adModel, ViewFactory.ViewListener viewListener) {
        super(context, adFormat, adModel, viewListener);
    }

    public static class Factory implements ViewFactory {

        @Override
        public BaseAdView createView(Context context, AdFormat adFormat, AdUnit adModel,
                                            ViewFactory.ViewListener viewListener) {
            return new CardVideoStreamView(context, adFormat, adModel, viewListener);
        }
    }

    @Override
    protected RelativeLayout createTextureLayout(SnapshotTextureView textureView) {
        RelativeLayout view = super.createTextureLayout(textureView);

        // 200 is the id of the engage button
        View engageButton = view.findViewById(200);

        // When no view has id 200, the layout is returned unchanged.
        if(engageButton != null) {
            engageButton.setOnTouchListener(createTouchHandler());
        }

        return view;
    }

    @Override
    protected void onLayoutCreated(RelativeLayout parent) {
        super.onLayoutCreated(parent);

        // This is set after super.onLayoutCreated(parent), so it replaces any touch listener the base class put
        // on parent.
        parent.setOnTouchListener(createTouchHandler());

        parent.addView(videoContainer);

        if(countdownView != null) {
            timedActions.add(countdownView);
        }

        if (hasVideoUrl()) {
            addWifiTag(parent);
        }

        coverImage = getContentSize();

        ThreadUtils.addViews(parent, new View[]{
                overlayView,
                audioHornView,
                countdownView,
                adIconView,
                sponsorIconView,
                coverImage,
                overlayImage,
                watchAgainButton,
                progressView
        });

        addShadows(parent);

        updateNarrowScreen(parent.getWidth());
    }

    @Override
    public View.OnTouchListener getOverlayTouchListener() {
        return null;
    }

    /**
     * The cover is contentWidth wide and as tall as the VIDEO slot, top-aligned with view contentViewId and centred
     * horizontally. FIT_XY stretches the COVER image to exactly that box, whatever its aspect
     * ratio.
     */
    @Override
    protected ImageView getContentSize() {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentWidth,
                getScaledHeight(AssetSlot.VIDEO));
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, contentViewId);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(layoutParams);

        loadImage(AssetSlot.COVER, imageView);

        return imageView;
    }

    /**
     * Scales the video height to width contentWidth. contentWidth is cast to float first so integer division cannot
     * truncate the ratio. For example, a 1280x720 video with contentWidth of 640 gives 720 * 0.5 = 360.
     */
    @Override
    public int getSdkKey() {

        VideoAsset video = (VideoAsset) adModel.getAsset(AssetSlot.VIDEO);

        int videoWidth = video.getWidth();
        int videoHeight = video.getHeight();

        // When both sides are 0 it returns 0 and leaves contentHeight unchanged.
        if(videoWidth == 0 && videoHeight == 0) {
            return 0;
        }

        contentHeight = (int)(videoHeight * ((float) contentWidth / videoWidth));

        return contentHeight;
    }

    @Override
    protected AudioWaveLayout createAudioWaveView() {
        return null;
    }

    @Override
    protected void onWidthChanged(int width) {
        super.onWidthChanged(width);
        videoContainer.setLayoutParams(getVideoPlayerParams());
        if(videoTextureView != null) {
            videoTextureView.setLayoutParams(getVideoSurfaceParams());
        }

        coverImage.setLayoutParams(createCoverParams());
    }

    /**
     * super.destroy() runs while holding this view's monitor, so it cannot overlap other code
     * synchronized on the same view.
     */
    @Override
    public void destroy() {
        synchronized (this) {
            super.destroy();
        }
    }

    @Override
    public void onResumed() {
        super.onResumed();

        if(audioHornView != null){
            audioHornView.setBackgroundDrawable(resourceLoader.loadDrawable("stream_audio_off.png"));
        }
    }

    @Override
    public void onPaused() {
        super.onPaused();
        if(audioHornView != null) {
            audioHornView.setBackgroundDrawable(resourceLoader.loadDrawable("stream_audio_on.png"));
        }
    }
}
