package app.filetask;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.util.r;
import com.elderix.sdk.model.q;

/**
 * Card that plays a video stream under a cover image. This subclass has no audio wave, since aq()
 * returns null, and ai() supplies no touch listener.
 */
public class CardVideoStreamView extends com.elderix.sdk.ui.view.c.c {
    public CardVideoStreamView(
            Context context,
            q adFormat, com.elderix.sdk.model.f adModel, com.elderix.sdk.ui.view.c.e.a viewListener) {
        super(context, adFormat, adModel, viewListener);
    }

    public static class Factory implements com.elderix.sdk.ui.view.c.e {

        @Override
        public com.elderix.sdk.ui.view.c.a a(Context context, q adFormat, com.elderix.sdk.model.f adModel,
                                            com.elderix.sdk.ui.view.c.e.a viewListener) {
            return new CardVideoStreamView(context, adFormat, adModel, viewListener);
        }
    }

    @Override
    protected RelativeLayout a(SnapshotTextureView textureView) {
        RelativeLayout view = super.a(textureView);

        // 200 is the id of the engage button
        View engageButton = view.findViewById(200);

        // When no view has id 200, the layout is returned unchanged.
        if(engageButton != null) {
            engageButton.setOnTouchListener(aj());
        }

        return view;
    }

    @Override
    protected void a(RelativeLayout parent) {
        super.a(parent);

        // This is set after super.a(parent), so it replaces any touch listener the base class put
        // on parent.
        parent.setOnTouchListener(aj());

        parent.addView(be);

        if(aS != null) {
            A.add(aS);
        }

        if (au()) {
            c(parent);
        }

        aq = ak();

        r.a(parent, new View[]{
                ae,
                aX,
                aS,
                W,
                X,
                aq,
                aV,
                aW,
                ad
        });

        a((ViewGroup) parent);

        g(parent.getWidth());
    }

    @Override
    public View.OnTouchListener ai() {
        return null;
    }

    /**
     * The cover is ab wide and as tall as the VIDEO slot, top-aligned with view a_4 and centred
     * horizontally. FIT_XY stretches the COVER image to exactly that box, whatever its aspect
     * ratio.
     */
    @Override
    protected ImageView ak() {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ab,
                a(com.elderix.sdk.model.a.b.VIDEO));
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, a_4);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView imageView = new ImageView(g_3);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(layoutParams);

        a(com.elderix.sdk.model.a.b.COVER, imageView);

        return imageView;
    }

    /**
     * Scales the video height to width ab. ab is cast to float first so integer division cannot
     * truncate the ratio. For example, a 1280x720 video with ab of 640 gives 720 * 0.5 = 360.
     */
    @Override
    public int al() {

        com.elderix.sdk.model.a.h video = (com.elderix.sdk.model.a.h) i_3.a(com.elderix.sdk.model.a.b.VIDEO);

        int videoWidth = video.h();
        int videoHeight = video.i();

        // When both sides are 0 it returns 0 and leaves ac unchanged.
        if(videoWidth == 0 && videoHeight == 0) {
            return 0;
        }

        ac = (int)(videoHeight * ((float) ab / videoWidth));

        return ac;
    }

    @Override
    protected AudioWaveLayout aq() {
        return null;
    }

    @Override
    protected void f(int width) {
        super.f(width);
        be.setLayoutParams(aC());
        if(ao != null) {
            ao.setLayoutParams(aD());
        }

        aq.setLayoutParams(aF());
    }

    /**
     * super.v() runs while holding this view's monitor, so it cannot overlap other code
     * synchronized on the same view.
     */
    @Override
    public void v() {
        synchronized (this) {
            super.v();
        }
    }

    @Override
    public void z() {
        super.z();

        if(aX != null){
            aX.setBackgroundDrawable(n.b("stream_audio_off.png"));
        }
    }

    @Override
    public void A() {
        super.A();
        if(aX != null) {
            aX.setBackgroundDrawable(n.b("stream_audio_on.png"));
        }
    }
}
