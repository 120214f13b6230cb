package app.filetask;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elderix.sdk.util.ThreadUtils;
import com.elderix.sdk.cache.LayoutConfig.LayoutDimensionKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.elderix.sdk.ui.view.card.DisplayController;
import com.elderix.sdk.util.StringUtils;

/**
 * Poster-style card. On top of the base engage-area layout it builds a countdown label, an audio
 * wave, a wifi tag and a marquee label, and each of these can videoContainer turned off by its flag.
 */
public class CardVideoPosterView extends EngageAreaAdView {
    private View overlayTouchView = null;

    /**
     * Instantiates a new Card video poster view.
     *
     * @param context    the context
     * @param adFormat   the progressView format
     * @param adModel    the progressView model
     * @param viewListener the view listener
     */
    public CardVideoPosterView(Context context, AdFormat adFormat, AdUnit adModel,
                               ViewFactory.ViewListener viewListener) {
        super(context, adFormat, adModel, viewListener);

        contentWidth = deviceSize.getDimension(LayoutDimensionKey.CARD_POSTER_BD_W);
        getSdkKey();

    }

    /**
     * The same countdown side margin is used for both the left and the bottom margin in createCountdownView(), so
     * the label is inset equally from the bottom-left corner.
     */
    private int createAudioWaveMetrics() {
        return deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN);
    }

    /**
     * Builds the wifi tag and the marquee label. When StringUtils.isEmpty(adVideoUrl) is true it returns
     * before making either, and onLayoutCreated(RelativeLayout) then finds no streamAudioPanel to add to timedActions.
     */
    private void syncPlaybackPosition() {

        if (StringUtils.isEmpty(adVideoUrl)) {
            return;
        }

        int labelWidth = deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH);
        int tagWidth = deviceSize.getDimension(
                LayoutDimensionKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH);
        int tagHeight = deviceSize.getDimension(
                LayoutDimensionKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT);
        int tagLeftMargin = deviceSize.getDimension(
                LayoutDimensionKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT);
        int tagTopMargin = deviceSize.getDimension(
                LayoutDimensionKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP);

        int tagTextSize = deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE);
        int tagPadding = deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_MARQUEE_PADDING);
        int tagPaddingRight = deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT);

        // 5000 is the id given to the audio wave view
        wifiTagView = createWifiTag(tagWidth, tagHeight, tagLeftMargin, tagTopMargin, 5000);
        // audioWaveView is passed in as a linked view, so onLayoutCreated(RelativeLayout) has to create audioWaveView before it calls
        // this method.
        streamAudioPanel = createMarqueeLabel(adVideoUrl, new View[] {wifiTagView, audioWaveView}, labelWidth,
                tagTextSize, tagPadding, tagPaddingRight);
    }

    /**
     * The tag is placed to the right of the view whose id is afterViewId. It starts at alpha 0, so
     * it is not visible when created.
     */
    protected ScalableImageView createWifiTag(int width, int height, int leftMargin, int topMargin,
                                              int afterViewId) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.addRule(RelativeLayout.RIGHT_OF, afterViewId);

        ScalableImageView view = createImage(width, height, params);
        view.setBackgroundDrawable(resourceLoader.loadDrawable("wifi_tag.png"));
        AlphaUtil.setAlpha(view, 0F);

        return view;
    }

    /**
     * The height always wraps the text. Only a WRAP_CONTENT width forces a single line, so a fixed
     * width lets long text wrap. The right padding is set separately from the other three sides.
     */
    protected SlidingHintView createMarqueeLabel(String text, View[] linkedViews,
                                  int width, int textSize, int padding, int paddingRight) {
        SlidingHintView view = new SlidingHintView(context);
        view.linkedViews = linkedViews;
        view.setBackgroundDrawable(resourceLoader.loadDrawable("bg_label.png"));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setPadding(padding, padding, paddingRight, padding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            view.setSingleLine(true);
        }

        return view;
    }

    /**
     * Order matters here. audioWaveView gets id 5000 before syncPlaybackPosition() runs, because the wifi tag
     * is laid out RIGHT_OF that id and the marquee label links to ar. Each optional view is built
     * only when its flag (G, I, H, J, K) is false, and overlayImage and watchAgainButton only when isAutoRepeat() is false.
     */
    @Override
    protected void onLayoutCreated(RelativeLayout parent) {
        parent.setEnabled(true);
        parent.setOnTouchListener(touchListener);

        getSdkKey();

        coverImage = getContentSize();

        videoContainer = createVideoContainer();

        if (!hideCountdown) {
            countdownView = createCountdownView();
            timedActions.add(countdownView);
        }

        if (!hideSpeaker) {
            audioWaveView = createAudioWaveView();
            audioWaveView.setId(5000);
            timedActions.add(audioWaveView);
        }

        // overlayTouchView may videoContainer null. It gets the touch listener and a place in videoContainer only when it is present.
        overlayTouchView = getOverlayView();

        if (overlayTouchView != null) {
            overlayTouchView.setOnTouchListener(createTouchHandler());
            videoContainer.addView(overlayTouchView);
        }

        if (!hideWifiTag) {
            syncPlaybackPosition();
        }

        if (streamAudioPanel != null) {
            timedActions.add(streamAudioPanel);
        }

        if (!isAutoRepeat()) {
            overlayImage = createOverlayView();
            watchAgainButton = createWatchAgainButton();
        }

        if (!hideAdIcon) {
            adIconView = createAdIcon(false, 0);
        }

        if (!hideSponsorIcon) {
            int w = deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_W);
            int h = deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_H);
            int mgn = deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_MG);

            sponsorIconView = createPositionedIcon(w, h, mgn, false, 0, false, false);
        }

        ThreadUtils.addViews(parent, new View[] {
                videoContainer,
                countdownView,
                audioWaveView,
                wifiTagView,
                streamAudioPanel,
                adIconView,
                sponsorIconView,
                coverImage,
                overlayImage,
                watchAgainButton
        });

        timedActions.add(adPresenter);
        progressIndicator = VideoTimeTracker.create(adModel, adCallback);
        timedActions.add(progressIndicator);

        updateNarrowScreen(container.getWidth());
    }

    @Override
    protected int getCardHeight() {
        return contentHeight;
    }

    /**
     * The wave is pinned to the top-left corner, and both its top and left margins come from the
     * audio side margin. Its height is the audio wave height, and it shares the parent's touch
     * listener touchListener.
     */
    @Override
    protected AudioWaveLayout createAudioWaveView() {
        AudioWaveLayout.WaveResources params = createWatchAgainParams();
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, params.getMaxOffset());
        maskParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        maskParams.topMargin = params.getStepHeight();
        maskParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        maskParams.leftMargin = params.getJitterRange();
        AudioWaveLayout view = AudioWaveLayout.create(context, params, maskParams,
                DisplayController.DisplayMode.NORMAL);
        view.setOnTouchListener(touchListener);
        return view;
    }

    /**
     * Countdown label at the bottom-left. The countdown text size value serves both as the view
     * height and as the size passed to CountdownLabel.
     */
    @Override
    protected CountdownLabel createCountdownView() {

        int w = deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH);
        int h = deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.leftMargin = createAudioWaveMetrics();
        params.bottomMargin = createAudioWaveMetrics();

        VideoAsset videoAsset = (VideoAsset) adModel.getAsset(AssetSlot.VIDEO);

        CountdownLabel view = new CountdownLabel(context, videoAsset.getDuration(), h);
        view.setLayoutParams(params);

        return view;
    }

    /**
     * Several getters share one value. Step height and jitter range both return the audio side
     * margin, and bottom inset and overlap both return the shadow size. Every call looks the value
     * up again through deviceSize.a or n.b.
     */
    protected AudioWaveLayout.WaveResources createWatchAgainParams() {
        return new AudioWaveLayout.WaveResources() {

            @Override
            public int getMinOffset() {
                // Four bars side by side, with three overlaps between neighbours. For example, a
                // bar width of 10 and an overlap of 2 give 40 - 6 = 34.
                return getBarWidth() * 4 - getOverlap() * 3;
            }

            @Override
            public int getMaxOffset() {
                return deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT);
            }

            @Override
            public int getTopInset() {
                return deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT);
            }

            @Override
            public int getBottomInset() {
                return deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE);
            }

            @Override
            public int getStepHeight() {
                return deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN);
            }

            @Override
            public int getJitterRange() {
                return deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN);
            }

            @Override
            public int getBarHeight() {
                return deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT);
            }

            @Override
            public int getBarWidth() {
                return deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH);
            }

            @Override
            public int getOverlap() {
                return deviceSize.getDimension(LayoutDimensionKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE);
            }

            @Override
            public Drawable getActiveDrawable() {
                return resourceLoader.loadDrawable("splash_eq_on.png");
            }

            @Override
            public Drawable getIdleDrawable() {
                return resourceLoader.loadDrawable("splash_eq_off.png");
            }

            @Override
            public Drawable getTopDrawable() {
                return resourceLoader.loadDrawable("splash_eq_shadow_top.png");
            }

            @Override
            public Drawable getMiddleDrawable() {
                return resourceLoader.loadDrawable("splash_eq_shadow_bottom.png");
            }
        };
    }

    @Override
    protected void onWidthChanged(int width) {
        // After the base class handles the new width, overlayTouchView's layout params are recomputed from getVideoSurfaceParams().
        super.onWidthChanged(width);
        if (overlayTouchView != null) {
            overlayTouchView.setLayoutParams(getVideoSurfaceParams());
        }
    }

    public static class Factory implements ViewFactory {

        @Override
        public BaseAdView createView(Context context, AdFormat adFormat, AdUnit adModel,
                                            ViewFactory.ViewListener viewListener) {
            return new CardVideoPosterView(context, adFormat, adModel, viewListener);
        }
    }
}
