/*
 * Shows a looping, swipeable banner: a ViewPager fed by a BannerAdapter, with indicator dots and
 * an optional footer strip drawn over it. setData and setAdapter pad the item list with a copy of
 * the last item at the front and a copy of the first at the end. Once scrolling stops on either
 * copy, the page listener jumps without animation to the matching real page, so swiping carries on
 * past the ends. Auto-scrolling runs on a Timer whose task posts to a Handler that moves forward
 * one page; dragging cancels the task and lifting the finger can schedule it again. Taps on the
 * pager become clicks on the adapter's current page view.
 */
package com.pelvorix.android.ui.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvorix.android.util.AppLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerView extends FrameLayout {

    private ViewPager viewPager;
    BannerAdapter adapter;
    /**
     * Optional scrolling ancestor that is told not to intercept touches while the pager is pressed
     * or dragged.
     */
    private ViewGroup interceptParent;
    class BannerScrollTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only sends a message and leaves the page
            // change to handler.
            handler.sendEmptyMessage(0);
        }
    }

    private Paint paint;
    private int indicatorGravity = Gravity.CENTER;
    private int indicatorColor = Color.GREEN;
    private int indicatorNormalColor = Color.YELLOW;
    /**
     * Pixel height of each dot; 0 means dispatchDraw derives the radius from the view height.
     */
    private int indicatorHeight;
    private int indicatorMarginBottom;
    private int footerBackgroundColor;
    private boolean hasFooterBackground = false;

    private Timer scrollTimer;
    private BannerScrollTask scrollTask;
    private int scrollInterval = 3500;
    private boolean autoPlay = false;
    
    private BannerChangeListener onBannerChangeListener;

    /**
     * The page change runs on the thread the handler is bound to, not on the timer thread. From
     * the last real page the step lands on the end copy, which the page listener then swaps for
     * position 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };

    public BannerView(Context context) {
        super(context);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // FrameLayout skips drawing by default, and the indicators are painted in dispatchDraw, so
        // drawing has to stay on.
        setWillNotDraw(false);
        viewPager = new TouchInterceptPager(this.getContext()) {
            @Override
            public void onItemClick(int position) {
                AppLog.debug("banner", "position = " + position);
                if (adapter != null) {
                    // Clicks the view the adapter last recorded as primary, which is the page the
                    // pager is showing.
                    adapter.getPrimaryView().performClick();
                }
            }
        };
        viewPager.setOffscreenPageLimit(1);
        FrameLayout.LayoutParams presenterLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(viewPager, presenterLayoutParams);

        // Starts with an empty adapter so that dispatchDraw and setData find a non-null adapter
        // before setAdapter is called.
        adapter = new BannerAdapter() {
            @Override
            public int getLayoutRes(int viewType) {
                return 0;
            }

            @Override    
            public void onBindView(View view, int position) {
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (onBannerChangeListener != null) {
                    onBannerChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                if ( null == adapter ) {
                    return;
                }
                final int size = adapter.getCount();
                // Forwards callbacks only for real pages and drops them while on a copy at
                // position 0 or size - 1; with a padded size of 5, only positions 1 to 3 pass.
                if (size < 2 || (position != 0 && position != size - 1)) {
                    if (onBannerChangeListener != null) {
                        onBannerChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if ( null == adapter ) {
                    return;
                }
                final int size = adapter.getCount();
                if (size >= 2) {
                    // With items A,B,C padded to C,A,B,C,A (size 5), coming to rest on 0 jumps to
                    // 3 and coming to rest on 4 jumps to 1.
                    if (state == 0 && viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(size - 2, false);
                    } else if (state == 0 && viewPager.getCurrentItem() == size - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
               }
                // Checked after the jump, so the listener sees the idle state with a real page
                // position.
                if (size < 2 || (viewPager.getCurrentItem() != 0 && viewPager.getCurrentItem() != size - 1)) {
                    if (onBannerChangeListener != null) {
                        onBannerChangeListener.onPageScrollStateChanged(state);
                    }
                }
            }
        });
        scrollTimer = new Timer();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(4);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float startX = 0f;
        int realCount = adapter.getCount();
        // The first and last pages are loop copies and get no indicator
        if (realCount >= 2) {
            realCount = realCount - 2;
        }
        float radius;
        if (indicatorHeight != 0) {
            // Integer division, so an odd height rounds down: 9 gives a radius of 4.
            radius = indicatorHeight / 2;
        } else {
            // Radius becomes 3% of the view height and bottomHeight becomes a strip of 20%; a 400
            // px view gives radius 12 and an 80 px strip.
            radius = getMeasuredHeight() * 0.2f * 0.15f;
        }
        float bottomHeight = radius / 0.15f;
        if (hasFooterBackground) {
            paint.setColor(footerBackgroundColor);
            canvas.drawRect(0, getMeasuredHeight() - bottomHeight, getMeasuredWidth(), getMeasuredHeight(), paint);
        }
        float space = 1.5f * radius;
        if (indicatorGravity == Gravity.CENTER) {
            // The row is n diameters plus n - 1 gaps wide. For width 1080, radius 12, gap 18 and
            // three dots: (1080 - 72 - 36) / 2 = 486, so the dot centres fall at 498, 540 and 582.
            startX = (getMeasuredWidth() - radius * 2 * realCount - (realCount - 1) * space) * 0.5f;
        } else if (indicatorGravity == Gravity.LEFT) {
            startX = space;
        } else if (indicatorGravity == Gravity.RIGHT) {
            // Leaves one gap after the last dot; any gravity other than CENTER, LEFT or RIGHT
            // leaves startX at 0.
            startX = getMeasuredWidth() - radius * 2 * realCount - realCount * space;
        }

        float startY = getMeasuredHeight();
        // Places the dots at the vertical middle of the footer strip, then raises them by
        // indicatorMarginBottom.
        float cy = startY - bottomHeight + bottomHeight * 0.5f;
        float cx = startX + radius;
        if (realCount > 1) {
            // Positions 1 to realCount are the real pages, so the dot whose index equals the
            // current position gets indicatorColor. A single item draws no dots.
            for (int i = 1; i < realCount + 1; i++) {
                if (viewPager.getCurrentItem() == i) {
                    paint.setColor(indicatorColor);
                } else {
                    paint.setColor(indicatorNormalColor);
                }
                float circleX = cx;
                if (i != 1) {
                    circleX = cx + radius * 2 + space;
                }
                canvas.drawCircle(circleX, cy - indicatorMarginBottom, radius, paint);
                cx = circleX;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (scrollTask != null) {
                    // Stops automatic scrolling once a drag starts so it doesn't compete with the
                    // swipe.
                    scrollTask.cancel();
                    scrollTask = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Restarts scrolling only when autoPlay is on and no task is pending. The first
                // step comes after 5000 ms, then one every scrollInterval.
                if (autoPlay && scrollTask == null) {
                    scrollTask = new BannerScrollTask();
                    scrollTimer.schedule(scrollTask, 5000, scrollInterval);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public BannerAdapter getAdapter() {
        return adapter;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollTimer == null) {
            // A Timer cancelled in onDetachedFromWindow can't schedule tasks again, so a new one
            // is made when the view is reattached.
            scrollTimer = new Timer();
        }
    }

    @Override    
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops further scroll ticks and the timer thread once the view leaves the window.
        if ( null != scrollTask ) {
            scrollTask.cancel();
            scrollTask = null;
        }
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
    }

    public void setAdapter(BannerAdapter adapter) {
        this.adapter = adapter;
        // Pads the passed adapter's own list: 3 items become 5, and the pager starts on position
        // 1, the first real item.
        int count = this.adapter.getCount();
        int startPosition = 0;
        // Put a copy of the last item in front and of the first item at the end for looping
        if ( count >= 2 ) {
            Object startItem = this.adapter.getItem(0);
            Object endItem = this.adapter.getItem(count - 1);
            this.adapter.addItem(0, endItem);
            this.adapter.addItem(startItem);
            startPosition = 1;
        }
        viewPager.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(startPosition);
    }

    public void setData(List iterms) {
        // setItems replaces the whole list before the copies are added, so repeated calls don't
        // pile up copies.
        adapter.setItems(iterms);
        int startPosition = 0;
        int count = adapter.getCount();
        // Put a copy of the last item in front and of the first item at the end for looping
        if (count >= 2) {
            Object startItem = adapter.getItem(0);
            Object endItem = adapter.getItem(count - 1);
            adapter.addItem(0, endItem);
            adapter.addItem(startItem);
            startPosition = 1;
        }
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (startPosition == 0) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(startPosition, true);
        }
    }

    public void setFooterBackGround(int footerBackgroundColor) {
        this.footerBackgroundColor = footerBackgroundColor;
        hasFooterBackground = true;
    }

    public void setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public void setIndicatorMarginBottom(int indicatorMarginBottom) {
        this.indicatorMarginBottom = indicatorMarginBottom;
    }

    public void setInterceptParentView(ViewGroup interceptParent) {
        this.interceptParent = interceptParent;
    }

    public void setOnBannerChangeListener(BannerChangeListener onBannerChangeListener) {
        this.onBannerChangeListener = onBannerChangeListener;
    }

    /**
     * ViewPager that claims every touch from its pages and reports a tap through onItemClick with
     * the current position.
     */
    abstract class TouchInterceptPager extends ViewPager {

        public TouchInterceptPager(Context context) {
            super(context);
        }
        PointF downPoint = new PointF();
        PointF currentPoint = new PointF();

        abstract public void onItemClick(int position);

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Because it always intercepts, page children never get touches; clicks reach them
            // only through onItemClick.
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            currentPoint.x = ev.getX();
            currentPoint.y = ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.x = ev.getX();
                    downPoint.y = ev.getY();
                    if (interceptParent != null) {
                        // Keeps the ancestor from taking the gesture while the finger is down or
                        // moving; up and cancel release it.
                        interceptParent.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (interceptParent != null) {
                        interceptParent.requestDisallowInterceptTouchEvent(false);
                    }
                    // Counts as a tap only when the up point exactly equals the down point; any
                    // movement falls through to normal paging.
                    if (downPoint.x == currentPoint.x && downPoint.y == currentPoint.y) {
                        onItemClick(this.getCurrentItem());
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (interceptParent != null) {
                        interceptParent.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (interceptParent != null) {
                        interceptParent.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
            }
            return super.onTouchEvent(ev);
        }
    }
    
    /**
     * Empty callbacks so a subclass overrides only what it needs; BannerView forwards only events
     * that belong to real pages.
     */
    public static abstract class BannerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {

        }
    }
}
