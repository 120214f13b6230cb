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

import com.elderix.sdk.util.r;
import com.elderix.sdk.model.q;

/**
 * Rewarded end-card view. It sizes its content to the video's aspect ratio and rotates its overlay
 * views to match the display against the video's orientation. It shows an end card after playback
 * when aR is set.
 */
public class RewardedEndCardView extends com.elderix.sdk.ui.view.c.h {
    protected ScalableImageView ctaOverlay = null;
    private float ctaWidth = 0;
    private float ctaHeight = 0;
    private int contentWidth2 = 0;
    private int contentHeight2 = 0;
    protected RelativeLayout viewMoreLayout = null;
    /**
     * Holds 0, 90 or -90 degrees, as returned by computeRotation. The layout helpers handle only
     * these three values.
     */
    private float rotation = 0;
    protected ScalableImageView endCardImage = null;
    /**
     * Set by showEndCard and never cleared in this class. Once true, l() returns false.
     */
    protected boolean endCardShown = false;
    /**
     * sideMargin and edgeMargin come from the offsets passed to a(...). They stay 0 until that
     * call, and layoutButton swaps them per rotation.
     */
    private int sideMargin;
    private int edgeMargin;
    /**
     * True when video width <= height, so a square video counts as portrait.
     */
    protected boolean portrait = true;

    public static class Factory implements com.elderix.sdk.ui.view.c.e {

        @Override
        public com.elderix.sdk.ui.view.c.a a(Context context, q adFormat, com.elderix.sdk.model.f adModel,
                com.elderix.sdk.ui.view.c.e.a listener) {
            return new RewardedEndCardView(context, adFormat, adModel, listener);
        }
        
    }
    
    public RewardedEndCardView(Context context, q adFormat, com.elderix.sdk.model.f adModel,
            com.elderix.sdk.ui.view.c.e.a listener) {
        super(context, adFormat, adModel, listener);
        // portrait must be known first, because the rotation and the choice of container both
        // depend on it.
        this.portrait = isPortrait(adModel);
        this.rotation = computeRotation(context, this.portrait);
        int containerWidth = 0;
        // The container size comes from aM in portrait and from aN otherwise.
        if(this.portrait) containerWidth = this.aM.b(); 
        else containerWidth = this.aN.b();
        int containerHeight = 0;
        if(this.portrait) containerHeight = this.aM.c();
        else containerHeight = this.aN.c();
        // The cast assumes the VIDEO asset is a com.elderix.sdk.model.a.h; any other type throws
        // ClassCastException.
        com.elderix.sdk.model.a.h videoAsset = (com.elderix.sdk.model.a.h) adModel.a(com.elderix.sdk.model.a.b.VIDEO);
        int srcHeight = videoAsset.i();
        int srcWidth = videoAsset.h();
        // Fit the video into the container while keeping its aspect ratio
        if(srcWidth > containerWidth || srcHeight > containerHeight) {
            float widthScale = ((float)srcWidth)/containerWidth;
            float heightScale = ((float)srcHeight)/containerHeight;
            // The larger ratio is the binding side. The int casts truncate, so the other side can
            // come out a pixel short.
            if(widthScale > heightScale) {
                this.contentWidth2 = containerWidth;
                this.contentHeight2 = (int)(((float)srcHeight)/widthScale);
            } else {
                this.contentWidth2 = (int)(((float)srcWidth)/heightScale);
                this.contentHeight2 = containerHeight;
            }
            
        } else {
            // Grow case. For a 640x360 source in a 1280x1000 container, widthScale is 2.0 and
            // heightScale is 2.78, so width binds and the result is 1280x720.
            float widthScale = ((float)containerWidth)/srcWidth;
            float heightScale = ((float)containerHeight)/srcHeight;
            if(widthScale > heightScale) {
                this.contentWidth2 = (int)(((float)srcWidth)*heightScale);
                this.contentHeight2 = containerHeight;
            } else {
                this.contentWidth2 = containerWidth;
                this.contentHeight2 = (int)(((float)srcHeight)*widthScale);
            }
            
        }
        
        this.aa = true;
    }
    
    /**
     * Returns the extra rotation for overlays. Portrait video gets -90 at ROTATION_90, 90 at
     * ROTATION_270, and 0 otherwise. Landscape video gets 90 at ROTATION_0 and ROTATION_180, and 0
     * otherwise. The result is always 0, 90 or -90.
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
     * com.elderix.sdk.model.a.f.
     */
    private String getCtaText(com.elderix.sdk.model.f adModel) {
        if(adModel != null) {
            com.elderix.sdk.model.a.a ctaAsset = adModel.a(com.elderix.sdk.model.a.b.CALL_TO_ACTION);
            if(ctaAsset != null) {
                return ((com.elderix.sdk.model.a.f)ctaAsset).e();
            }
        }
        return "";
        
    }
    
    @Override
    protected AudioWaveLayout ap() {
        AudioWaveLayout audioWaveView = null;
        if(portrait) {
            AudioWaveLayout.WaveResources config = this.aI();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, config.getMaxOffset());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = config.getStepHeight();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = config.getJitterRange();
            // updateRotation uses ctaWidth and ctaHeight for its translation, so they must be set
            // here before it runs.
            this.ctaWidth = config.getMinOffset();
            this.ctaHeight = config.getMaxOffset();
            audioWaveView = AudioWaveLayout.create(this.g_3, config, layoutParams, com.elderix.sdk.ui.view.c.f.a.NORMAL);
            audioWaveView.setOnTouchListener(this.al);
            return audioWaveView;
        }
        AudioWaveLayout.WaveResources config = this.aH();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, config.getMaxOffset());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.topMargin = config.getJitterRange();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = config.getStepHeight();
        this.ctaWidth = config.getMinOffset();
        this.ctaHeight = config.getMaxOffset();
        audioWaveView = AudioWaveLayout.create(this.g_3, config, layoutParams, com.elderix.sdk.ui.view.c.f.a.NORMAL);
        audioWaveView.setOnTouchListener(this.al);
        return audioWaveView;
    }
    
    /**
     * Duration 0 applies the rotation at once. Null views are skipped because ctaOverlay and
     * viewMoreLayout may be null.
     */
    private void setViewRotation(View view, float rotation) {
        if(view != null) {
            ViewAnimator.animate(view).setDuration(0).setRotation(rotation);
        }
    }
    
    private void setViewTransform(View view, float rotation, float translationX, float translationY) {
        if(view != null) {
            ViewAnimator.animate(view).setDuration(0).setRotation(rotation).setTranslationX(translationX).setTranslationY(translationY);
        }
    }
    
    /**
     * Anchors the view to a corner for 0, 90 or -90 and clears the opposing rules, since addRule
     * settings persist on reused params. Any other value keeps the existing rules. The view must
     * carry RelativeLayout.LayoutParams.
     */
    private void applyRotationRules(View view, int rotation) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        switch(rotation) {
            case 0:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // A verb of 0 removes a rule left from an earlier rotation.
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
        view.setLayoutParams(layoutParams);
    }
    
    /**
     * Places btnView next to ay: right of it at 0, below it at 90, above it at -90. sideMargin and
     * edgeMargin swap roles with the rotation.
     */
    private void layoutButton(ScalableImageView btnView, float rotation) {
        applyRotationRules(btnView, (int)rotation);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnView.getLayoutParams();
        switch((int)rotation) {
            case 0:
                layoutParams.topMargin = this.sideMargin;
                layoutParams.leftMargin = this.edgeMargin;
                // This clears the left anchor applyRotationRules just set, so RIGHT_OF ay alone
                // fixes the horizontal position.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.BELOW, 0);
                layoutParams.addRule(RelativeLayout.ABOVE, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, this.ay.getId());
                break;
            case 90:
                layoutParams.topMargin = this.edgeMargin;
                layoutParams.rightMargin = this.sideMargin;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.BELOW, this.ay.getId());
                layoutParams.addRule(RelativeLayout.ABOVE, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                break;
            case -90:
                layoutParams.bottomMargin = this.edgeMargin;
                layoutParams.leftMargin = this.sideMargin;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.BELOW, 0);
                layoutParams.addRule(RelativeLayout.ABOVE, this.ay.getId());
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                break;
        }
        btnView.setLayoutParams(layoutParams);
    }
    
    /**
     * Fresh params on every call mean no rules carry over. For a rotation outside the three
     * handled values no alignment is set, and RelativeLayout places the view top-left.
     */
    private void layoutSkipMask(ScalableImageView skpMsk, float rotation, com.elderix.sdk.g.g config) {
        int size = config.a(com.elderix.sdk.g.g.a.SKIPPABLE_MASK_SIZE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        
        // Exact float comparison holds because rotation only ever carries the literals returned by
        // computeRotation.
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
    
    private void layoutInfoPanel(AudioWaveLayout audioWaveLayout, float rotation) {
        applyRotationRules(audioWaveLayout, (int) rotation);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) audioWaveLayout.getLayoutParams();
        if(rotation == 0.0f) {
            AudioWaveLayout.WaveResources config = this.aI();
            layoutParams.topMargin = config.getStepHeight();
            layoutParams.leftMargin = config.getJitterRange();
        } else if(rotation == 90.0f) {
            AudioWaveLayout.WaveResources config = this.aH();
            layoutParams.topMargin = config.getStepHeight();
            layoutParams.rightMargin = config.getJitterRange();
        } else if(rotation == -90.0f) {
            AudioWaveLayout.WaveResources config = this.aH();
            layoutParams.bottomMargin = config.getStepHeight();
            layoutParams.leftMargin = config.getJitterRange();
        }
        audioWaveLayout.setLayoutParams(layoutParams);
    }
    
    private void applyRotation(SlidingHintView slidingHintView, float rotation) {
        applyRotationRules(slidingHintView, (int) rotation);
    }
    
    /**
     * The corner follows the rotation: top-right at 0, bottom-right at 90, top-left at -90. The
     * margin goes on both touching edges.
     */
    private void layoutSkipButton(CountdownView skipView, float rotation, com.elderix.sdk.g.g config) {
        int size = config.a(com.elderix.sdk.g.g.a.SKIPPABLE_SIZE);
        int margin = config.a(com.elderix.sdk.g.g.a.SKIPPABLE_MARGIN);
        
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
     * Layout params are set before the rotation transforms are applied.
     */
    private void updateRotation(float rotation) {
        this.layoutInfoPanel(this.ay, rotation);
        this.layoutSkipMask(this.aP, rotation, this.m_2);
        this.layoutSkipButton(this.aO, rotation, this.m_2);
        this.setViewRotation(this.aw, rotation);
        this.setViewRotation(this.aO, rotation);
        // Shift the rotated info panel so it stays inside the visible area
        float translation = 0.0f;
        // A w by h view rotated about its centre is offset by (w-h)/2 on each axis. With ctaWidth
        // 300 and ctaHeight 100, the shift is 100 at 90 degrees and -100 at -90.
        if(rotation == 90.0f) {
            translation = this.ctaWidth*0.5f - this.ctaHeight*0.5f;
        } else if(rotation == -90.0f) {
            translation = -(this.ctaWidth*0.5f - this.ctaHeight*0.5f);
        }
        
        this.setViewTransform(this.ay, rotation, translation, translation);
        
        if(this.ax != null) {
            this.layoutButton(this.ax, rotation);
            float tagTranslation = 0.0f;
            
            if(rotation == 90.0f || rotation == -90.0f) {
                // The sign follows the rotation direction. With params 200x80 at 90 degrees this
                // gives 60; at -90 it gives -60.
                tagTranslation = ((float)this.ax.getLayoutParams().width - this.ax.getLayoutParams().height)*0.5f * (rotation/90.0f);
            }
            this.setViewTransform(this.ax, rotation, tagTranslation, translation*2.0f + tagTranslation);
        }
        if(this.x != null) {
            this.applyRotation(this.x, rotation);
            this.setViewRotation(this.x, rotation);
        }

        this.setViewRotation(this.endCardImage, rotation);
        this.setViewRotation(this.ctaOverlay, rotation);
        this.setViewRotation(this.viewMoreLayout, rotation);
        
        this.animateRotation(rotation);
    }
    
    /**
     * Reads only the VIDEO asset's dimensions; width equal to height yields true.
     */
    private boolean isPortrait(com.elderix.sdk.model.f adModel) {
        com.elderix.sdk.model.a.h asset = (com.elderix.sdk.model.a.h)adModel.a(com.elderix.sdk.model.a.b.VIDEO);
        int height = asset.i();
        int width = asset.h();
        return width > height ? false : true;
    }

    @Override
    protected boolean ak() {
        return false;
    }
    
    @Override
    protected ScalableImageView a(int width, int height, int offsetX, int offsetY, int offsetZ) {
        this.sideMargin = offsetY;
        this.edgeMargin = offsetX;
        return super.a(width, height, offsetX, offsetY, offsetZ);
    }

    protected void animateRotation(float rotation) {
        ViewAnimator.animate(this.at).setDuration(0).setRotation(rotation);
    }
    
    @Override
    public void a(Configuration newConfig) {
        super.a(newConfig);
        
        this.rotation = computeRotation(this.g_3, this.portrait);
        if(this.x != null) {
            this.x.setTiltDegrees(this.rotation);
        }
        updateRotation(this.rotation);
    }

    @Override
    protected RelativeLayout.LayoutParams al() {
        // Sized to the fitted content from the constructor and centred in the parent.
        RelativeLayout.LayoutParams sdkKeyLayoutParams = new RelativeLayout.LayoutParams(this.b(), this.c());
        sdkKeyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return sdkKeyLayoutParams;
    }

    @Override
    protected OnClickListener am() {
        return null;
    }
    
    @Override
    public void a(ViewableLayout container) {
        super.a(container);
        this.endCardImage = this.createEndCardImage();
        this.ctaOverlay = this.createCtaOverlay();
        this.viewMoreLayout = this.isRatioSupported();
        this.hideEndCard();
        r.b(new View[]{this.ay});
        // x starts invisible.
        r.a(View.INVISIBLE, this.x);
        this.updateRotation(this.rotation);
        r.a(container, new View[]{this.at, this.ay, this.ax, this.x,
                                   this.aw, 
                                   this.endCardImage, this.ctaOverlay, this.viewMoreLayout, this.aO, this.aP});
        this.aD();
    }
    
    @Override
    protected void an() {
        super.an();
        if(this.aO != null) {
            this.aO.start();
        }
    }
    
    @Override
    protected boolean as() {
        return false;
    }

    @Override
    protected void ao() {
        super.ao();
        // ak() always returns false here, so the end card shows whenever aR is set. Otherwise aO
        // is paused.
        if(this.aR && !ak()) {
            this.showEndCard();
        } else if(this.aO != null) {
            this.aO.pause();
        }
    }
    
    protected ScalableImageView createEndCardImage() {
        ScalableImageView endCardImageView = this.ay();
        this.a(com.elderix.sdk.model.a.b.ENDCARD1, endCardImageView);
        endCardImageView.setOnTouchListener(this.aj());
        return endCardImageView;
    }
    
    /**
     * Returns null when there is no CTA asset. Alpha 128 of 255 makes the black background about
     * half transparent.
     */
    protected ScalableImageView createCtaOverlay() {
        if(this.i_3.a(com.elderix.sdk.model.a.b.CALL_TO_ACTION) != null) {
            ScalableImageView ctaOverlayImageView = this.ay();
            ctaOverlayImageView.setBackgroundColor(Color.BLACK);
            ctaOverlayImageView.getBackground().setAlpha(128);
            ctaOverlayImageView.setOnTouchListener(this.aj());
            return ctaOverlayImageView;
        }
        return null;
    }
    
    /**
     * Returns null when there is no CTA asset. The button image and its text share one params
     * object, so they overlap exactly, centred. Both use this.k, so a tap on either counts.
     */
    protected RelativeLayout isRatioSupported() {
        RelativeLayout.LayoutParams viewMoreLayoutParams = new RelativeLayout.LayoutParams(this.m_2.a(com.elderix.sdk.g.g.a.VIEW_MORE_W), this.m_2.a(com.elderix.sdk.g.g.a.VIEW_MORE_H));
        viewMoreLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if(this.i_3.a(com.elderix.sdk.model.a.b.CALL_TO_ACTION) != null) {
            RelativeLayout viewMoreLayout = new RelativeLayout(this.g_3);
            ScalableImageView viewMoreButtonImageView = new ScalableImageView(this.g_3, this.m_2.a(com.elderix.sdk.g.g.a.VIEW_MORE_W),  this.m_2.a(com.elderix.sdk.g.g.a.VIEW_MORE_H));
            viewMoreButtonImageView.setLayoutParams(viewMoreLayoutParams);
            viewMoreButtonImageView.setBackgroundDrawable(this.n.b("rewarded_video_cta_btn.png"));
            viewMoreButtonImageView.setOnClickListener(this.k);
            TextView buttonText = new TextView(this.g_3);
            buttonText.setText(this.getCtaText(this.i_3));
            buttonText.setLayoutParams(viewMoreLayoutParams);
            buttonText.setGravity(Gravity.CENTER);
            buttonText.setTypeface(null, Typeface.BOLD);
            buttonText.setTextColor(Color.parseColor("#ffffff"));
            buttonText.setOnClickListener(this.k);
            // The config value is used as raw pixels, so the system font scale does not apply.
            buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.m_2.a(com.elderix.sdk.g.g.a.VIEW_MORE_TEXT_SIZE));
            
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
     * Unlike aq(), this uses GONE, so ay, x and ax no longer take layout space.
     */
    protected void showEndCard() {
        r.a(View.VISIBLE, this.endCardImage);
        r.a(View.VISIBLE, this.ctaOverlay);
        r.a(View.VISIBLE, this.viewMoreLayout);
        r.a(View.GONE, this.ay, this.x, this.ax);
        this.endCardShown = true;
    }
    
    protected void hideEndCard() {
        r.a(View.GONE, this.endCardImage);
        r.a(View.GONE, this.ctaOverlay);
        r.a(View.GONE, this.viewMoreLayout);
    }

    @Override
    protected void aq() {
        super.aq();
        r.a(View.INVISIBLE, this.ay, this.x, this.ax);
    }

    /**
     * The current tilt is reapplied to x when it becomes visible again.
     */
    @Override
    protected void ar() {
        super.ar();
        r.a(View.VISIBLE, this.ay, this.x, this.ax);
        if(this.x != null) {
            this.x.setTiltDegrees(this.rotation);
        }
    }

    /**
     * b() and c() report the fitted content size, not the raw video size.
     */
    @Override
    protected int b() {
        return this.contentWidth2;
    }
    
    @Override
    protected int c() {
        return this.contentHeight2;
    }

    @Override
    public boolean l() {
        // After the end card is shown, this returns false without consulting super.
        if(this.endCardShown) return false;
        return super.l();
    }
    
    @Override
    protected boolean m() {
        return false;
    }
    
}
