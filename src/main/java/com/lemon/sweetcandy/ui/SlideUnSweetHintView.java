package com.lemon.sweetcandy.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * The "slide to unlock" hint, pulsing while the lock screen shows.
 */
public class SlideUnSweetHintView extends TextView {

    public SlideUnSweetHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        Animation pulse = new AlphaAnimation(1f, 0.3f);
        pulse.setDuration(1000);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        startAnimation(pulse);
    }

    public void reset() {
        clearAnimation();
    }

    public void stop() {
        reset();
    }
}
