package app.filetask;

/**
 * A running view animation, as its listener sees it.
 */
public abstract class AnimationTask {
    /**
     * Told when the animation starts, ends, is cancelled or repeats.
     */
    public interface Listener {
        void onAnimationStart(AnimationTask animator);

        void onAnimationEnd(AnimationTask animator);

        void onAnimationCancel(AnimationTask animator);

        void onAnimationRepeat(AnimationTask animator);
    }

    public abstract void cancel();
}
