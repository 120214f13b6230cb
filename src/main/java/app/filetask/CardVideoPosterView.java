package app.filetask;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elderix.sdk.util.r;
import com.elderix.sdk.model.q;

/**
 * Poster-style card. On top of the base engage-area layout it builds a countdown label, an audio
 * wave, a wifi tag and a marquee label, and each of these can be turned off by its flag.
 */
public class CardVideoPosterView extends EngageAreaAdView {

    /**
     * Instantiates a new Card video poster view.
     *
     * @param context    the context
     * @param adFormat   the ad format
     * @param adModel    the ad model
     * @param viewListener the view listener
     */
    public CardVideoPosterView(Context context, q adFormat, com.elderix.sdk.model.f adModel,
                               com.elderix.sdk.ui.view.c.e.a viewListener) {
        super(context, adFormat, adModel, viewListener);

        ab = m_2.a(com.elderix.sdk.g.g.a.CARD_POSTER_BD_W);
        al();

    }

    /**
     * The same countdown side margin is used for both the left and the bottom margin in ar(), so
     * the label is inset equally from the bottom-left corner.
     */
    private int createAudioWaveMetrics() {
        return m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN);
    }

    /**
     * Builds the wifi tag and the marquee label. When com.elderix.sdk.k.q.b(aU) is true it returns
     * before making either, and a(RelativeLayout) then finds no aY to add to A.
     */
    private void syncPlaybackPosition() {

        if (com.elderix.sdk.k.q.b(aU)) {
            return;
        }

        int labelWidth = m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH);
        int tagWidth = m_2.a(
                com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH);
        int tagHeight = m_2.a(
                com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT);
        int tagLeftMargin = m_2.a(
                com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT);
        int tagTopMargin = m_2.a(
                com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP);

        int tagTextSize = m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE);
        int tagPadding = m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_MARQUEE_PADDING);
        int tagPaddingRight = m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT);

        // 5000 is the id given to the audio wave view
        aT = createWifiTag(tagWidth, tagHeight, tagLeftMargin, tagTopMargin, 5000);
        // ar is passed in as a linked view, so a(RelativeLayout) has to create ar before it calls
        // this method.
        aY = createMarqueeLabel(aU, new View[] {aT, ar}, labelWidth,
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

        ScalableImageView view = a(width, height, params);
        view.setBackgroundDrawable(n.b("wifi_tag.png"));
        AlphaUtil.setAlpha(view, 0F);

        return view;
    }

    /**
     * The height always wraps the text. Only a WRAP_CONTENT width forces a single line, so a fixed
     * width lets long text wrap. The right padding is set separately from the other three sides.
     */
    protected SlidingHintView createMarqueeLabel(String text, View[] linkedViews,
                                  int width, int textSize, int padding, int paddingRight) {
        SlidingHintView view = new SlidingHintView(g_3);
        view.linkedViews = linkedViews;
        view.setBackgroundDrawable(n.b("bg_label.png"));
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
     * Order matters here. ar gets id 5000 before syncPlaybackPosition() runs, because the wifi tag
     * is laid out RIGHT_OF that id and the marquee label links to ar. Each optional view is built
     * only when its flag (G, I, H, J, K) is false, and aV and aW only when av() is false.
     */
    @Override
    protected void a(RelativeLayout parent) {
        parent.setEnabled(true);
        parent.setOnTouchListener(al);

        al();

        aq = ak();

        be = aE();

        if (!G) {
            aS = ar();
            A.add(aS);
        }

        if (!I) {
            ar = aq();
            ar.setId(5000);
            A.add(ar);
        }

        // am may be null. It gets the touch listener and a place in be only when it is present.
        am = R_();

        if (am != null) {
            am.setOnTouchListener(aj());
            be.addView(am);
        }

        if (!H) {
            syncPlaybackPosition();
        }

        if (aY != null) {
            A.add(aY);
        }

        if (!av()) {
            aV = aG();
            aW = aH();
        }

        if (!J) {
            W = a(false, 0);
        }

        if (!K) {
            int w = m_2.a(com.elderix.sdk.g.g.a.AD_SPONSOR_ICON_W);
            int h = m_2.a(com.elderix.sdk.g.g.a.AD_SPONSOR_ICON_H);
            int mgn = m_2.a(com.elderix.sdk.g.g.a.AD_SPONSOR_ICON_MG);

            X = a(w, h, mgn, false, 0, false, false);
        }

        r.a(parent, new View[] {
                be,
                aS,
                ar,
                aT,
                aY,
                W,
                X,
                aq,
                aV,
                aW
        });

        A.add(Y);
        aZ = VideoTimeTracker.create(i_3, j_3);
        A.add(aZ);

        g(R.getWidth());
    }

    @Override
    protected int am() {
        return ac;
    }

    /**
     * The wave is pinned to the top-left corner, and both its top and left margins come from the
     * audio side margin. Its height is the audio wave height, and it shares the parent's touch
     * listener al.
     */
    @Override
    protected AudioWaveLayout aq() {
        AudioWaveLayout.WaveResources params = createWatchAgainParams();
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(-2, params.getMaxOffset());
        maskParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        maskParams.topMargin = params.getStepHeight();
        maskParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        maskParams.leftMargin = params.getJitterRange();
        AudioWaveLayout view = AudioWaveLayout.create(g_3, params, maskParams,
                com.elderix.sdk.ui.view.c.f.a.NORMAL);
        view.setOnTouchListener(al);
        return view;
    }

    /**
     * Countdown label at the bottom-left. The countdown text size value serves both as the view
     * height and as the size passed to CountdownLabel.
     */
    @Override
    protected CountdownLabel ar() {

        int w = m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH);
        int h = m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.leftMargin = createAudioWaveMetrics();
        params.bottomMargin = createAudioWaveMetrics();

        com.elderix.sdk.model.a.h videoAsset = (com.elderix.sdk.model.a.h) i_3.a(com.elderix.sdk.model.a.b.VIDEO);

        CountdownLabel view = new CountdownLabel(g_3, videoAsset.j(), h);
        view.setLayoutParams(params);

        return view;
    }

    /**
     * Several getters share one value. Step height and jitter range both return the audio side
     * margin, and bottom inset and overlap both return the shadow size. Every call looks the value
     * up again through m_2.a or n.b.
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
                return m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT);
            }

            @Override
            public int getTopInset() {
                return m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT);
            }

            @Override
            public int getBottomInset() {
                return m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE);
            }

            @Override
            public int getStepHeight() {
                return m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN);
            }

            @Override
            public int getJitterRange() {
                return m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN);
            }

            @Override
            public int getBarHeight() {
                return m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT);
            }

            @Override
            public int getBarWidth() {
                return m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH);
            }

            @Override
            public int getOverlap() {
                return m_2.a(com.elderix.sdk.g.g.a.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE);
            }

            @Override
            public Drawable getActiveDrawable() {
                return n.b("splash_eq_on.png");
            }

            @Override
            public Drawable getIdleDrawable() {
                return n.b("splash_eq_off.png");
            }

            @Override
            public Drawable getTopDrawable() {
                return n.b("splash_eq_shadow_top.png");
            }

            @Override
            public Drawable getMiddleDrawable() {
                return n.b("splash_eq_shadow_bottom.png");
            }
        };
    }

    @Override
    protected void f(int width) {
        // After the base class handles the new width, am's layout params are recomputed from an().
        super.f(width);
        am.setLayoutParams(an());
    }

    public static class Factory implements com.elderix.sdk.ui.view.c.e {

        @Override
        public com.elderix.sdk.ui.view.c.a a(Context context, q adFormat, com.elderix.sdk.model.f adModel,
                                            com.elderix.sdk.ui.view.c.e.a viewListener) {
            return new CardVideoPosterView(context, adFormat, adModel, viewListener);
        }
    }
}
