package app.filetask;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.util.r;
import com.elderix.sdk.model.q;

/**
 * End-card view with a tappable engage button that shares the touch listener from aj().
 */
public class EngageEndCardView extends com.elderix.sdk.ui.view.c.i {
    
    private ImageButton engageButton = null;
    private com.elderix.sdk.model.b.c engageArea = null;
    
    public EngageEndCardView(Context context, q adFormat, com.elderix.sdk.model.f adModel,
            com.elderix.sdk.ui.view.c.e.a listener) {
        super(context, adFormat, adModel, listener);
        this.aa = true;
    }
    
    @Override
    public void a(ViewableLayout container) {
        super.a(container);
        this.engageButton = this.createEngageButton();
        if(this.engageButton != null) {
            this.engageButton.setOnTouchListener(this.aj());
        }
        r.a(container, new View[]{this.at, this.engageButton,
                                   this.az, this.ax, this.X, this.W});
        this.a((ViewGroup) container);
        this.aD();
        r.a(container, new View[]{this.x, this.aw});
    }

    /**
     * Returning true means ao() always pauses aO.
     */
    @Override
    protected boolean ak() {
        return true;
    }
    
    @Override
    protected RelativeLayout.LayoutParams al() {
        // Not centred, so the view sits at RelativeLayout's default top-left position.
        RelativeLayout.LayoutParams sdkKeyLayoutParams = new RelativeLayout.LayoutParams(this.b(), this.c());
        return sdkKeyLayoutParams;
    }
    
    @Override
    protected void an() {
        super.an();
        this.ar();
        if(this.engageButton != null) {
            this.engageButton.setVisibility(View.VISIBLE);
        }
        if(this.aO != null) {
            // The constructor sets aa to true, so aO is reset only if aa has been cleared
            // elsewhere.
            if(!this.aa) this.aO.reset(0L);
            this.aO.start();
        }
    }

    @Override
    protected void ao() {
        super.ao();
        if(this.engageButton != null) {
            this.engageButton.setVisibility(View.GONE);
        }
        if(!this.aR || ak()) {
            if(this.aO != null) {
                this.aO.pause();
            }
        }
    }
    
    protected ImageButton createEngageButton() {
        // The engage area is scaled from a 720 px high reference to c(). With c() at 1080 the
        // ratio is 1.5, so an area at 100,50 sized 200x80 becomes margins 150,75 and size 300x120.
        // The button has no background or image.
        if(this.i_3.B().a(com.elderix.sdk.model.b.a.ENGAGE_AREA)) {
            this.engageArea = this.i_3.B().a();
            // Engage area coordinates are given for a 720 px high source
            float ratio = (float)this.c()/720.0f;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(this.engageArea.c()*ratio), (int) (this.engageArea.d()*ratio));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = (int) (this.engageArea.a()*ratio);
            layoutParams.topMargin = (int) (ratio*this.engageArea.b());
            ImageButton engageButton = new ImageButton(this.g_3);
            engageButton.setLayoutParams(layoutParams);
            engageButton.setBackgroundDrawable(null);
            return engageButton;
        } 
        // Fallback: a bottom-right button sized from aN config, showing the ACTION_BUTTON image
        // stretched with FIT_XY.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.aN.a(com.elderix.sdk.g.i.a.G_ENGAGE_WIDTH), this.aN.a(com.elderix.sdk.g.i.a.G_ENGAGE_HEIGHT));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageButton engageButton = new ImageButton(this.g_3);
        engageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        engageButton.setLayoutParams(layoutParams);
        this.a(com.elderix.sdk.model.a.b.ACTION_BUTTON, engageButton);
        return engageButton;
    }
    
}
