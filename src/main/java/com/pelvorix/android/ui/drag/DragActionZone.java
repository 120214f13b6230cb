/*
 * A drop zone that hands dragged data to an OnDropListener and greys its icon while disabled;
 * every drag callback does nothing when the view is disabled. onDragStart passes the data straight
 * to the listener's onDrop. onDragEnd presses the view, vibrates and schedules onLongPress for 250
 * ms later, and onDrop un-presses it and removes that scheduled runnable, so a drop inside 250 ms
 * suppresses the long press. isWithinZone tests a point against the corner of a selection
 * rectangle chosen by setPosition.
 */
package com.pelvorix.android.ui.drag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.R;

public class DragActionZone extends LinearLayout implements DropTarget {

    public interface OnDropListener {
        void onDrop(DragObject dragObject, Object objectToDrop);

        void onLongPress(DragObject dragObject, Object dataToDrop);

    }

    public DragActionZone(Context context) {
        this(context, null);
    }

    public DragActionZone(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DragActionZone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // The vibrator is fetched once here and used by onDragEnd for its haptic tick.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setImage(Drawable drawable) {
        // Expects a child view with id action_icon, so the zone's layout must already be inflated.
        ImageView iconView = (ImageView) findViewById(R.id.action_icon);

        iconView.setImageDrawable(drawable);
        if (!isEnabled()) {
            // A multiply of 1 leaves almost nothing of each colour channel and the gray add lifts
            // them all evenly, so the icon draws as a flat gray shape while keeping its alpha.
            iconView.setColorFilter(new LightingColorFilter(1, Color.GRAY));
        } else {
            iconView.setColorFilter(null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        ImageView iconView = (ImageView) findViewById(R.id.action_icon);

        if (enabled) {
            iconView.setColorFilter(null);
        } else {
            iconView.setColorFilter(new LightingColorFilter(1, Color.GRAY));
        }
    }

    public void setOnDropListener(OnDropListener listener) {
        this.dropListener = listener;
    }

    @Override
    public boolean acceptDrop(DragObject dragObject, int x, int y, int xOffset, int yOffset,
                              DragEvent dragEvent, Object dataToDrop) {

        // Drops are accepted only while enabled; position is ignored because isWithinZone does the
        // hit testing.
        return isEnabled();
    }

    @Override
    public void onDragOver(DragObject dragObject, int x, int y, int xOffset, int yOffset,
                           DragEvent dragEvent, Object dataToDrop) {

    }

    @Override
    public void onDragStart(DragObject dragObject, int x, int y, int xOffset, int yOffset,
                            DragEvent dragEvent, Object dataToDrop) {
        if (!isEnabled()) {
            return;
        }

        // The listener's onDrop runs from onDragStart, carrying this drag's data object unchanged.
        if (dropListener != null) {
            dropListener.onDrop(dragObject, dataToDrop);
        }
    }

    public boolean isWithinZone(Rect selectionRect, int x, int y) {

        // The radius is the background's intrinsic width, so a background without an intrinsic
        // size (width -1) makes every point fall outside the zone.
        int padding = getBackground().getIntrinsicWidth();

        int radius = padding;

        // distance from the point to the corner this zone is placed at
        switch (position) {
            // Cases 0 to 3 measure from the top-left, top-right, bottom-left and bottom-right
            // corners; for example radius 48, rect left/top (0,0) and point (10,10) gives distance
            // 14, so case 0 is inside.
            case 0:
                padding = (int) Math.sqrt((x - selectionRect.left) * (x - selectionRect.left) + (y - selectionRect.top) * (y - selectionRect.top));
                break;
            case 1:
                padding = (int) Math.sqrt((x - selectionRect.right) * (x - selectionRect.right) + (y - selectionRect.top) * (y - selectionRect.top));
                break;
            case 2:
                padding = (int) Math.sqrt((x - selectionRect.left) * (x - selectionRect.left) + (y - selectionRect.bottom) * (y - selectionRect.bottom));
                break;
            case 3:
                padding = (int) Math.sqrt((x - selectionRect.right) * (x - selectionRect.right) + (y - selectionRect.bottom) * (y - selectionRect.bottom));
                break;
            // Any other position leaves the distance equal to the radius, which the strict test
            // below rejects.
            default:
        }

        // Strict less-than after int truncation: a distance of 47.9 becomes 47 and passes with
        // radius 48, while exactly 48 does not.
        if (padding < radius) {
            return true;
        }

        return false;
    }

    @Override
    public void onDragEnd(DragObject dragObject, int x, int y, int xOffset, int yOffset,
                          final DragEvent dragEvent, final Object dataToDrop) {
        if (!isEnabled()) {
            return;
        }
        setPressed(true);
        vibrator.vibrate(40);
        // A fresh runnable is built on each call so it carries this drag's object and data.
        longPressRunnable = new Runnable() {
            public void run() {
                if (dropListener != null) {
                    dropListener.onLongPress(dragObject, dataToDrop);
                }
            }
        };
        // The long press fires only if onDrop does not remove this runnable within 250 ms.
        handler.postDelayed(longPressRunnable, 250);
    }

    @Override
    public void onDrop(DragObject dragObject, int x, int y, int xOffset, int yOffset,
                       DragEvent dragEvent, Object dataToDrop) {
        if (!isEnabled()) {
            return;
        }

        setPressed(false);
        if (longPressRunnable == null) {
            longPressRunnable = new Runnable() {
                public void run() {
                    dropListener.onLongPress(dragObject, dataToDrop);
                }
            };
        }
        // Removing by reference cancels the runnable that onDragEnd posted, since the field still
        // holds it.
        handler.removeCallbacks(longPressRunnable);
    }

    /**
     * The handler binds to the looper of the thread that constructs the view, so the long-press
     * runnable runs there.
     */
    private Handler handler = new Handler();
    private Vibrator vibrator;
    private Runnable longPressRunnable;

    private OnDropListener dropListener;

    /**
     * Defaults to 0, the top-left corner, until setPosition is called.
     */
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }
}
