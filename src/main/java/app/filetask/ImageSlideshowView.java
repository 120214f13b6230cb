package app.filetask;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.q;
import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;

/**
 * Shows up to three images in turn, crossfading from one to the next on a 100 ms tick.
 */
public class ImageSlideshowView extends com.elderix.sdk.ui.view.c.a {
    private static final com.elderix.sdk.model.a.b[] imageTypes = new com.elderix.sdk.model.a.b[]{
            com.elderix.sdk.model.a.b.IMAGE1,
            com.elderix.sdk.model.a.b.IMAGE2,
            com.elderix.sdk.model.a.b.IMAGE3
    };

    /**
     * -1 means "no image yet" for currentIndex and "no tick yet" for lastTickTime.
     */
    private int currentIndex = -1;
    private long lastTickTime = -1;
    private long elapsedTime = 0;

    /**
     * Both are in milliseconds, since they are compared with differences of
     * System.currentTimeMillis(). The model's TRANSITION_TIME and DISPLAY_TIME replace them when
     * present.
     */
    private long displayTime = 3000;
    private long transitionTime = 500;

    private ArrayList<View> imageViews = null;

    /**
     * Instantiates a new Image slide show view.
     *
     * @param context  the context
     * @param adFormat   the ad format
     * @param adModel    the ad model
     * @param viewListener the view listener
     */
    ImageSlideshowView(Context context, q adFormat, com.elderix.sdk.model.f adModel,
                       com.elderix.sdk.ui.view.c.e.a viewListener) {
        super(context, adFormat, adModel, viewListener);

        if(i_3.a(com.elderix.sdk.model.b.a.TRANSITION_TIME)) {
            transitionTime = (long) i_3.b(com.elderix.sdk.model.b.a.TRANSITION_TIME);
        }

        if(i_3.a(com.elderix.sdk.model.b.a.DISPLAY_TIME)) {
            displayTime = (long) i_3.b(com.elderix.sdk.model.b.a.DISPLAY_TIME);
        }
    }

    /**
     * The outgoing view becomes INVISIBLE only when its fade ends, and the incoming one becomes
     * VISIBLE when its fade starts, so both are drawn during the transition.
     */
    private void crossfade(int fadeOut, int fadeIn) {

        final View outView = imageViews.get(fadeOut);
        final View inView = imageViews.get(fadeIn);

        ViewAnimator.animate(outView).alpha(0F).setDuration(transitionTime).setListener(
                new ViewAnimation.Listener() {
                    @Override
                    public void onStart(ViewAnimation animation) {
                    }

                    @Override
                    public void onEnd(ViewAnimation animation) {
                        outView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onCancel(ViewAnimation animation) {
                    }

                    @Override
                    public void onRepeat(ViewAnimation animation) {
                    }
                }).start();

        ViewAnimator.animate(inView).alpha(1F).setDuration(transitionTime).setListener(
                new ViewAnimation.Listener() {
                    @Override
                    public void onStart(ViewAnimation animation) {
                        inView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onEnd(ViewAnimation animation) {
                    }

                    @Override
                    public void onCancel(ViewAnimation animation) {
                    }

                    @Override
                    public void onRepeat(ViewAnimation animation) {
                    }
                }).start();
    }

    private void updateSponsorVisibility(int parentWidth) {

        // The float cast keeps the ratio from truncating to 0. For example, with m_2.b() at 1080 a
        // width of 500 gives about 0.46, so X is hidden.
        if((float)parentWidth / m_2.b() < 0.5F ) {
            if(X != null) {
                X.setVisibility(View.GONE);
            }
        }
        else {
            if(X != null) {
                X.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int C() {
        // All image views share one layout params object, so the first one gives the size for all.
        // With no images the size is 0.
        if(imageViews != null && imageViews.size() > 0) {
            if(imageViews.get(0).getLayoutParams() != null) {
                return imageViews.get(0).getLayoutParams().width;
            }
        }

        return 0;
    }

    @Override
    public int D() {
        if(imageViews != null && imageViews.size() > 0) {
            if(imageViews.get(0).getLayoutParams() != null) {
                return imageViews.get(0).getLayoutParams().height;
            }
        }

        return 0;
    }

    @Override
    public void a(ViewableLayout parent) {
        super.a(parent);

        R.setBackgroundColor(Color.BLACK);

        b(k());

        RelativeLayout.LayoutParams layoutParams = M();

        imageViews = new ArrayList<View>();

        // Only slots whose asset is present get a view, so the list holds zero to three images.
        // All of them share id a_4 and the same params.
        for(com.elderix.sdk.model.a.b assetSlot : imageTypes) {
            if(!i_3.b(assetSlot)) {
                continue;
            }

            ImageView imageView = new ImageView(g_3);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            imageView.setLayoutParams(layoutParams);
            imageView.setId(a_4 + 0);

            AlphaUtil.setAlpha(imageView, 0F);

            imageView.setVisibility(View.INVISIBLE);

            a(assetSlot, imageView);

            imageViews.add(imageView);

            parent.addView(imageView);
        }

        // Auto-sized ads chain the sponsor views off a_4; fixed-size ones pass 0.
        int chainOffset = (N.isAutoWidth() || N.isAutoHeight()) ? a_4 : 0;

        if(!J) {
            W = a(false, chainOffset);
            if (W != null) {
                parent.addView(W);
            }
        }

        if(!K) {
            int w = m_2.a(com.elderix.sdk.g.g.a.AD_SPONSOR_ICON_W);
            int h = m_2.a(com.elderix.sdk.g.g.a.AD_SPONSOR_ICON_H);
            int mgn = m_2.a(com.elderix.sdk.g.g.a.AD_SPONSOR_ICON_MG);

            X = a(w, h, mgn, false, chainOffset, false, false);
            if (X != null) {
                parent.addView(X);
            }
        }

        lastTickTime = -1;

        // Only the first image starts visible at full alpha. The rest wait at alpha 0 and
        // INVISIBLE.
        if(imageViews.size() > 0) {
            currentIndex = 0;

            View v = imageViews.get(currentIndex);
            v.setVisibility(View.VISIBLE);
            AlphaUtil.setAlpha(v, 1F);
        }

        updateSponsorVisibility(R.getWidth());
    }

    @Override
    public void c(CEAdSize newSize) {
        super.c(newSize);
        d(newSize);
    }

    /**
     * The first call after a reset only records the time. Once the accumulated time passes
     * displayTime, it moves to the next image and sets elapsedTime to -transitionTime, so the next
     * switch waits for the fade plus a full display. With 3000 and 500, the first switch comes
     * after 3000 ms and each later one after 3500 ms, each up to one 100 ms tick late.
     */
    protected boolean createProgressView(long currentTime) {

        if(lastTickTime == -1) {
            lastTickTime = currentTime;
            return true;
        }

        elapsedTime += currentTime - lastTickTime;
        lastTickTime = currentTime;

        if(elapsedTime > displayTime) {
            int oldIndex = currentIndex;

            currentIndex = (currentIndex + 1) % imageViews.size();

            crossfade(oldIndex, currentIndex);

            elapsedTime = -transitionTime;
        }

        return true;
    }

    @Override
    public boolean l() {
        if(!super.l()) {
            return false;
        }

        // Resetting here keeps paused time from counting, so a resumed image gets a full
        // displayTime.
        lastTickTime = -1;
        elapsedTime = 0;

        if(createProgressView(System.currentTimeMillis()) && o != null) {
            // The callback is removed first so that a repeated l() does not start a second chain
            // of ticks.
            o.removeCallbacks(rotateTask);
            o.postDelayed(rotateTask, 100);
        }

        return true;
    }

    @Override
    public boolean o() {
        if(!super.o()) {
            return false;
        }

        if(o != null) {
            o.removeCallbacks(rotateTask);
        }

        return true;
    }

    /**
     * Reposts itself every 100 ms while o exists. o() stops it by removing the callback.
     */
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if(createProgressView(System.currentTimeMillis()) && o != null) {
                o.postDelayed(rotateTask, 100);
            }
        }
    };

    public static class Factory implements com.elderix.sdk.ui.view.c.e {

        @Override
        public com.elderix.sdk.ui.view.c.a a(Context context, q adFormat, com.elderix.sdk.model.f adModel,
                                            com.elderix.sdk.ui.view.c.e.a viewListener) {
            return new ImageSlideshowView(context, adFormat, adModel, viewListener);
        }
    }
}
