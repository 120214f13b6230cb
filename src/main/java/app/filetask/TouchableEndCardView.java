package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.ReplayConfig.ReplayKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.ui.view.card.SplashView;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.elderix.sdk.util.ThreadUtils;

/**
 * Portrait end-card view, the sibling of EngageEndCardView for portrait video: the video centred,
 * with a close button at the top-right that leaves the ad. Subclasses that return null from
 * createCloseButton() get no close button.
 */
public class TouchableEndCardView extends SplashView {

    public TouchableEndCardView(Context context, AdFormat adFormat, AdUnit adModel,
            ViewFactory.ViewListener listener) {
        super(context, adFormat, adModel, listener);
        this.initialized = true;
    }

    @Override
    public void setContainer(ViewableLayout container) {
        super.setContainer(container);
        this.closeButton = this.createCloseButton();
        ThreadUtils.addViews(container, new View[]{this.baseView, this.audioWaveView, this.tagView,
                                   this.sponsorIconView, this.adIconView, this.closeButton});
        this.registerComponents();
        ThreadUtils.addViews(container, new View[]{this.playbackState, this.speakerLayout});
    }

    /**
     * Sized from the replay config's skip size and shown with the skip images; a click goes back.
     */
    protected ImageButton createCloseButton() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.audioSizeConfig.getDimension(ReplayKey.G_SKIP_WIDTH), this.audioSizeConfig.getDimension(ReplayKey.G_SKIP_HEIGHT));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageButton closeButton = new ImageButton(this.context);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setBackgroundDrawable(this.resourceLoader.loadDrawable("btn_skip_nm.png"));
        closeButton.setOnTouchListener(ThreadUtils.createPressedTouchListener(this.resourceLoader.loadDrawable("btn_skip_at.png"), this.resourceLoader.loadDrawable("btn_skip_nm.png")));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        return closeButton;
    }
}
