package app.filetask;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

/**
 * Animates a view's properties (alpha, rotation, translation, scale) to target values, over
 * Android's ViewPropertyAnimator: of(view) starts a chain, each call adds a target, and the
 * animation runs on the next frame.
 */
public class ViewAnimation extends AnimationTask {
    private final ViewPropertyAnimator animator;

    private ViewAnimation(View view) {
        this.animator = view.animate();
    }

    public static ViewAnimation of(View view) {
        return new ViewAnimation(view);
    }

    public ViewAnimation setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ViewAnimation setStartDelay(long delay) {
        animator.setStartDelay(delay);
        return this;
    }

    public ViewAnimation setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public ViewAnimation alpha(float value) {
        animator.alpha(value);
        return this;
    }

    public ViewAnimation rotation(float value) {
        animator.rotation(value);
        return this;
    }

    public ViewAnimation translationX(float value) {
        animator.translationX(value);
        return this;
    }

    public ViewAnimation translationY(float value) {
        animator.translationY(value);
        return this;
    }

    public ViewAnimation scaleX(float value) {
        animator.scaleX(value);
        return this;
    }

    public ViewAnimation scaleY(float value) {
        animator.scaleY(value);
        return this;
    }

    public ViewAnimation setListener(final Listener listener) {
        animator.setListener(listener == null ? null : new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(ViewAnimation.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(ViewAnimation.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(ViewAnimation.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat(ViewAnimation.this);
            }
        });
        return this;
    }

    public void start() {
        animator.start();
    }

    @Override
    public void cancel() {
        animator.cancel();
    }
}
