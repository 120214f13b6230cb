package app.filetask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvorix.android.pop.R;

/**
 * A bar beside a list with a handle that follows the list's scroll position; dragging the handle
 * scrolls the list. Subclasses give the layout (with a fastscroller_bar and a
 * fastscroller_handle) and the calculators for their direction.
 */
public abstract class FastScrollerBase extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    protected View bar;
    protected View handle;
    protected VisibilityListener visibilityListener;
    // Whether the handle keeps clear of the top offset that some themes need.
    protected boolean topOffsetEnabled = true;
    private RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
            moveHandleToProgress(range <= 0 ? 0 : recyclerView.computeVerticalScrollOffset() / (float) range);
        }
    };

    public FastScrollerBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
        bar = findViewById(R.id.fastscroller_bar);
        handle = findViewById(R.id.fastscroller_handle);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The ranges depend on the bar's and the handle's sizes.
        createCalculators();
    }

    // Dragging on the bar scrolls the list to the position under the finger.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ProgressSource source = getScrollProgressCalculator();
        if (source == null || recyclerView == null || recyclerView.getAdapter() == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float progress = source.getProgress(event);
            int count = recyclerView.getAdapter().getItemCount();
            recyclerView.scrollToPosition(Math.min(count - 1, (int) (progress * count)));
            moveHandleToProgress(progress);
            return true;
        }
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    protected abstract void createCalculators();

    public abstract void moveHandleToProgress(float progress);

    protected abstract int getLayoutResourceId();

    protected abstract ProgressSource getScrollProgressCalculator();
}
