package com.pelvorix.android.pop.app.analysis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The turning picture above the steps of a running analysis.
 */
public class AnalysisLoadingView extends ImageView {

    public AnalysisLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        startAnimation(rotation);
    }

    public void stop() {
        clearAnimation();
    }
}
