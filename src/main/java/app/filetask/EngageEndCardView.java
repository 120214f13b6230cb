package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.SplashConfig.SplashKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.setting.EngageArea;
import com.elderix.sdk.model.setting.SettingKey;
import com.elderix.sdk.ui.view.card.VideoSplashView;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.elderix.sdk.util.ThreadUtils;

/**
 * End-card view with a tappable engage button that shares the touch listener from createTouchHandler().
 */
public class EngageEndCardView extends VideoSplashView {
    
    private ImageButton engageButton = null;
    private EngageArea engageArea = null;
    
    public EngageEndCardView(Context context, AdFormat adFormat, AdUnit adModel,
            ViewFactory.ViewListener listener) {
        super(context, adFormat, adModel, listener);
        this.initialized = true;
    }
    
    @Override
    public void setContainer(ViewableLayout container) {
        super.setContainer(container);
        this.engageButton = this.createEngageButton();
        if(this.engageButton != null) {
            this.engageButton.setOnTouchListener(this.createTouchHandler());
        }
        ThreadUtils.addViews(container, new View[]{this.baseView, this.engageButton,
                                   this.audioWaveView, this.tagView, this.sponsorIconView, this.adIconView});
        this.addCountdown(container);
        this.registerComponents();
        ThreadUtils.addViews(container, new View[]{this.playbackState, this.speakerLayout});
    }

    /**
     * Returning true means onVideoPaused() always pauses skipView.
     */
    @Override
    protected boolean getContentSize() {
        return true;
    }
    
    @Override
    protected RelativeLayout.LayoutParams getSdkKey() {
        // Not centred, so the view sits at RelativeLayout's default top-left position.
        return new RelativeLayout.LayoutParams(this.getBannerWidth(), this.getBannerHeight());
    }
    
    @Override
    protected void onVideoPlaying() {
        super.onVideoPlaying();
        this.hideCover();
        if(this.engageButton != null) {
            this.engageButton.setVisibility(View.VISIBLE);
        }
        if(this.skipView != null) {
            // The constructor sets initialized to true, so skipView is reset only if it has been
            // cleared elsewhere.
            if(!this.initialized) this.skipView.reset(0L);
            this.skipView.start();
        }
    }

    @Override
    protected void onVideoPaused() {
        super.onVideoPaused();
        if(this.engageButton != null) {
            this.engageButton.setVisibility(View.GONE);
        }
        if(!this.videoEnded || getContentSize()) {
            if(this.skipView != null) {
                this.skipView.pause();
            }
        }
    }
    
    protected ImageButton createEngageButton() {
        // The engage area is scaled from a 720 px high reference to getBannerHeight(). With it at 1080 the
        // ratio is 1.5, so an area at 100,50 sized 200x80 becomes margins 150,75 and size 300x120.
        // The button has no background or image.
        if(this.adModel.getSettings().hasSetting(SettingKey.ENGAGE_AREA)) {
            this.engageArea = this.adModel.getSettings().getEngageArea();
            // Engage area coordinates are given for a 720 px high source
            float ratio = (float)this.getBannerHeight()/720.0f;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(this.engageArea.getWidth()*ratio), (int) (this.engageArea.getHeight()*ratio));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = (int) (this.engageArea.getX()*ratio);
            layoutParams.topMargin = (int) (ratio*this.engageArea.getY());
            ImageButton engageButton = new ImageButton(this.context);
            engageButton.setLayoutParams(layoutParams);
            engageButton.setBackgroundDrawable(null);
            return engageButton;
        } 
        // Fallback: a bottom-right button sized from the splash config, showing the ACTION_BUTTON image
        // stretched with FIT_XY.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.videoSizeConfig.getDimension(SplashKey.G_ENGAGE_WIDTH), this.videoSizeConfig.getDimension(SplashKey.G_ENGAGE_HEIGHT));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageButton engageButton = new ImageButton(this.context);
        engageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        engageButton.setLayoutParams(layoutParams);
        this.loadImage(AssetSlot.ACTION_BUTTON, engageButton);
        return engageButton;
    }
    
}
