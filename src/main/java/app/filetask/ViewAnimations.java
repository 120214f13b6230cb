/*
 * Builds and starts property animations on a view. One is a blink that switches alpha between
 * fully shown and fully hidden; the other moves scaleX and scaleY together through the given
 * values. Both start at once, and only the blink returns its animator to the caller.
 */
package app.filetask;

import android.annotation.SuppressLint;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 调用处理动画的有关工具类
 */
@SuppressLint("NewApi")
public class ViewAnimations {

    public static ValueAnimator createBlinkAnimator(final View target,
                                                    int times, long duration) {
        // The 0-to-1 value serves only as a clock. The listener turns it into a hard on/off alpha
        // rather than a fade.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setDuration(duration);
        // The repeat count sets extra runs, so times = 2 plays three cycles. With duration 400 and
        // the default interpolator, which is symmetric, the view shows for about 0–200 ms of each
        // cycle and is hidden for the rest.
        va.setRepeatCount(times);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                ViewCompat.setAlpha(target, value > 0.5f ? 0 : 1);
            }
        });
        va.start();
        return va;
    }

    /**
     * scales are the keyframes for both axes. For example, 1f, 1.2f, 1f grows the view by 20% and
     * back on each cycle, and times counts repeats after the first run.
     */
    public static void playScaleAnimation(View v, int times, long duration, final float ... scales) {

        // 缩放动画
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, "scaleX"
                , scales);
        animatorX.setDuration(duration);
        animatorX.setRepeatCount(times);

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, "scaleY"
                , scales);
        animatorY.setDuration(duration);
        animatorY.setRepeatCount(times);

        AnimatorSet set = new AnimatorSet();
        // An interpolator set on the AnimatorSet is passed to both child animators, so each cycle
        // eases in and out.
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(animatorX, animatorY);
        set.start();
    }
}
