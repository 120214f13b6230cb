/*
 * Animates a TextureView's content between its place on screen and a rotated overlay scaled to the
 * size given to the constructor and centred on it. expand reads the view's screen position,
 * creates the overlay once through the OverlayFactory inside the activity's root layout, and then
 * cross-fades to it while rotating, moving and scaling it. collapse fades the view back and
 * returns the overlay to no rotation, no offset and scale 1. The animating flag blocks a new
 * transition until the current one ends.
 */
package com.elderix.sdk.ui.viewability;

import android.app.Activity;
import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import app.filetask.AnimationTask;
import app.filetask.ViewAnimation;

public class TextureViewAnimator {
    /**
     * Static fields, so every instance shares the duration and the identity transform that
     * collapse returns to.
     */
    private static int duration = 800;
    private static float targetRotation = 0.0f;
    private static float targetX = 0.0f;
    private static float targetY = 0.0f;
    private static float targetScaleX = 1.0f;
    private static float targetScaleY = 1.0f;
    public static float startRotation = -90.0f;
    public static float endRotation = 90.0f;
    private OverlayFactory listener = null;
    private TextureView textureView = null;
    private RelativeLayout overlayLayout = null;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int centerX = 0;
    private int centerY = 0;
    private int screenX = 0;
    private int screenY = 0;
    private int centerScreenX = 0;
    private int centerScreenY = 0;
    /**
     * Offsets and scales, set by applyLocation, that carry the overlay from the texture view onto
     * the centre of the target area.
     */
    private float deltaX = 0.0f;
    private float deltaY = 0.0f;
    private float scaleX = 0.0f;
    private float scaleY = 0.0f;
    private ViewGroup contentContainer = null;
    private boolean animating = false;

    public static class ScreenPosition {
        public int x = 0;
        public int y = 0;
    }

    public interface OverlayFactory {
        RelativeLayout createOverlay(ViewGroup contentContainer, TextureView textureView, ScreenPosition position);

        boolean canTransition();
    }

    public interface TransitionCallback {
        void onTransitionStart();

        void onTransitionEnd();
    }

    public TextureViewAnimator(Context context, TextureView textureView, int viewWidth, int viewHeight) {
        this.textureView = textureView;
        setSize(viewWidth, viewHeight);
        findContentContainer(context);
    }

    private void setSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.centerX = this.viewWidth / 2;
        this.centerY = this.viewHeight / 2;
    }

    /**
     * The root layout is the first child of android.R.id.content. It stays null unless the context
     * is an Activity whose content holds a ViewGroup, and in that case expand cannot create an
     * overlay.
     */
    private void findContentContainer(Context context) {
        if (context != null && (context instanceof Activity)) {
            Activity activity = (Activity) context;
            View contentView = activity.findViewById(android.R.id.content);
            if (contentView != null && (contentView instanceof ViewGroup) && ((ViewGroup) contentView).getChildCount() > 0 && (((ViewGroup) contentView).getChildAt(0) instanceof ViewGroup)) {
                this.contentContainer = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            }
        }
    }

    /**
     * Runs one animation for rotation, translation and scale together; animating is set when it
     * starts, and the callback runs at start and at end.
     */
    private void animate(View view, int duration, float rotation, float translationX, float translationY, float scaleX, float scaleY, Interpolator interpolator, final TransitionCallback callback) {
        ViewAnimation.of(view)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .rotation(rotation)
                .translationX(translationX)
                .translationY(translationY)
                .scaleX(scaleX)
                .scaleY(scaleY)
                .setListener(new AnimationTask.Listener() {
                    @Override
                    public void onAnimationStart(AnimationTask animator) {
                        animating = true;
                        if (callback != null) {
                            callback.onTransitionStart();
                        }
                    }

                    @Override
                    public void onAnimationEnd(AnimationTask animator) {
                        if (callback != null) {
                            callback.onTransitionEnd();
                        }
                        // Cleared after onTransitionEnd, so that callback cannot start a new
                        // transition.
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(AnimationTask animator) {
                    }

                    @Override
                    public void onAnimationRepeat(AnimationTask animator) {
                    }
                });
    }

    /**
     * For a target of 1080x1920 the centre is (540, 960). A 1080x608 view at (0, 200) has its
     * centre at (540, 504), so the delta is (0, 456). The scale is 1920/1080 ≈ 1.78 by 1080/608 ≈
     * 1.78.
     */
    private void applyLocation(int[] location) {
        screenX = location[0];
        screenY = location[1];
        centerScreenX = screenX + (textureView.getWidth() / 2);
        centerScreenY = (textureView.getHeight() / 2) + screenY;
        deltaX = centerX - centerScreenX;
        deltaY = centerY - centerScreenY;
        // Width and height swap because the overlay is rotated by a quarter turn.
        scaleX = ((float) viewHeight) / ((float) textureView.getWidth());
        scaleY = ((float) viewWidth) / ((float) textureView.getHeight());
    }

    private int[] readLocation() {
        // Returns null once release has cleared the view, so refreshLocation keeps the old values.
        if (textureView == null) {
            return null;
        }
        int[] location = new int[2];
        textureView.getLocationOnScreen(location);
        return location;
    }

    public void refreshLocation() {
        int[] location = readLocation();
        if (location != null) {
            applyLocation(location);
        }
    }

    /**
     * Needs an overlay made by an earlier expand. The texture view fades in over duration + 200 ms
     * while the overlay fades out and returns to the identity transform over the duration.
     */
    public void collapse(Interpolator interpolator, TransitionCallback callback) {
        if (textureView != null && overlayLayout != null && !animating) {
            ViewAnimation.of(textureView)
                    .setDuration(duration + 200)
                    .alpha(1.0f);
            ViewAnimation.of(overlayLayout)
                    .setDuration(duration)
                    .alpha(0.0f);
            animate(overlayLayout, duration, targetRotation, targetX, targetY, targetScaleX, targetScaleY, interpolator, callback);
        }
    }

    /**
     * The location is read again on each call, so the overlay follows the view's current screen
     * position.
     */
    public void expand(float destRotation, Interpolator interpolator, TransitionCallback callback) {
        if (textureView != null && listener != null && !animating) {
            refreshLocation();
            // The overlay is created once, at the view's current screen position, and reused;
            // without a root layout or a result from the factory, nothing happens.
            if (overlayLayout == null) {
                if (contentContainer != null) {
                    ScreenPosition position = new ScreenPosition();
                    position.x = screenX;
                    position.y = screenY;
                    overlayLayout = listener.createOverlay(contentContainer, textureView, position);
                }
                if (overlayLayout == null) {
                    return;
                }
            }
            // The factory can veto the transition. In that case the overlay stays created but is
            // not animated.
            if (listener.canTransition()) {
                ViewAnimation.of(overlayLayout)
                        .setDuration(duration + 200)
                        .alpha(1.0f);
                ViewAnimation.of(textureView)
                        .setDuration(duration)
                        .alpha(0.0f);
                animate(overlayLayout, duration, destRotation, deltaX, deltaY, scaleX, scaleY, interpolator, callback);
            }
        }
    }

    public void setListener(OverlayFactory listener) {
        this.listener = listener;
    }

    /**
     * Clears any running view animations and drops the view references, so later expand and
     * collapse calls return at once; the listener is kept.
     */
    public void release() {
        contentContainer = null;
        if (textureView != null) {
            textureView.clearAnimation();
            textureView = null;
        }
        if (overlayLayout != null) {
            overlayLayout.clearAnimation();
            overlayLayout = null;
        }
    }
}
