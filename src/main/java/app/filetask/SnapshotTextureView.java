/*
 * A TextureView that can keep a half-resolution bitmap snapshot of its content and can report a
 * fixed measured size. getSnapshot captures lazily and caches until recycleSnapshot clears it;
 * with setReleaseOnDetach(true) a fresh capture is taken when the view leaves its window. destroy
 * recycles the snapshot, clears listeners and view state, then posts a runnable on the main looper
 * that releases the surface two seconds later through reflection.
 */
package app.filetask;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.scheduler.CallbackHandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.TextureView;


import java.lang.reflect.Method;

public class SnapshotTextureView extends TextureView {

    /**
     * Used only when fixedSize is true, which only the width and height constructor sets.
     */
    private int fixedWidth = -1;
    private int fixedHeight = -1;
    private boolean fixedSize = false;
    /**
     * Bound to the main looper so the delayed release in destroy runs on the UI thread; it is
     * nulled after that runnable runs.
     */
    private Handler mHandler = null;

    private boolean releaseOnDetach = false;
    private Bitmap snapshot = null;

    public SnapshotTextureView(final Context context) {
        super(context);
        mHandler = new CallbackHandler(context.getMainLooper());
    }

    public SnapshotTextureView(final Context context, final int width, final int height) {
        super(context);
        fixedWidth = width;
        fixedHeight = height;
        fixedSize = true;
        mHandler = new CallbackHandler(context.getMainLooper());
    }

    private void captureSnapshot() {
        if (isAvailable()) {
            // Captures at half size only while the surface is available; a 1080x1920 view gives a
            // 540x960 bitmap. Otherwise the snapshot is null.
            snapshot = getBitmap(getWidth() / 2, getHeight() / 2);
        } else
            snapshot = null;
    }

    public Bitmap getSnapshot() {
        // A cached snapshot is returned as is; recycleSnapshot must run first to get a new
        // capture.
        if (snapshot == null)
            captureSnapshot();
        return snapshot;
    }

    public void setReleaseOnDetach(final boolean release) {
        releaseOnDetach = release;
    }

    public void recycleSnapshot() {
        if (snapshot != null && !snapshot.isRecycled()) {
            snapshot.recycle();
        }
        // Nulled even when already recycled, so the next getSnapshot captures again.
        snapshot = null;
    }

    public void destroy() {
        recycleSnapshot();
        // Each step has its own try/catch and logs, so one failing call does not stop the later
        // steps.
        try {
            setOnLongClickListener(null);
            setOnClickListener(null);
            setOnDragListener(null);
            setOnFocusChangeListener(null);
            setOnTouchListener(null);
        } catch (Throwable e) {
            Logger.logException(e);
        }
        // The window insets listener exists from API 20 and stopNestedScroll from API 21, hence
        // the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                setOnApplyWindowInsetsListener(null);
            } catch (Throwable e) {
                Logger.logException(e);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                stopNestedScroll();
            } catch (Throwable e) {
                Logger.logException(e);
            }
        }
        try {
            jumpDrawablesToCurrentState();
            destroyDrawingCache();
        } catch (Throwable e) {
            Logger.logException(e);
        }

        if (mHandler != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Runs 2000 ms later and checks isAvailable at that time; a failed reflective call is
            // only logged.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAvailable()) {
                        // release the surface through the hidden TextureView method
                        try {
                            Method method = SnapshotTextureView.this.getClass().getSuperclass().getDeclaredMethod("destroySurface");
                            method.setAccessible(true);
                            method.invoke(SnapshotTextureView.this);
                        } catch (Throwable t) {
                            Logger.logException(t);
                        }
                    }
                    mHandler = null;
                }
            }, 2000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (releaseOnDetach) {
            // Captured before super.onDetachedFromWindow, while the surface is still available to
            // getBitmap; the previous snapshot is replaced without being recycled.
            captureSnapshot();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedSize) {
            setMeasuredDimension(fixedWidth, fixedHeight);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
