/*
 * Builds a lock-screen panel that shows a clock, the date, the charge state, a card list and a
 * repeating plane animation, and lets the user drag the panel sideways. onFinishInflate runs
 * initViews, which finds the children, reads dimensions, builds the RecyclerView with a
 * CardAdapter and installs a CardManager listener that moves card callbacks onto the UI thread. A
 * host calls startShowing and stopShowing around each period on screen and calls release once at
 * the end. Those calls start and stop the battery listener, the one-second clock tick, the hint
 * and the trigger animation. When the card count crosses a threshold, slideAnimator moves the info
 * area up or back down.
 */
package com.lemon.sweetcandy.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.filetask.Analytics;
import app.filetask.BatteryMonitor;
import app.filetask.Card;
import app.filetask.CardManager;
import app.filetask.LockScreenLog;
import app.filetask.FeatureUtils;
import app.filetask.ViewPropertyCompat;

import com.lemon.sweetcandy.ChargeUtils;
import com.lemon.sweetcandy.LockScreenConfig;
import com.lemon.sweetcandy.ResourceIds;

import java.util.Calendar;

public class HealthMakeSlideView extends LinearLayout implements BatteryMonitor.BatteryListener {


    /**
     * Last value of the slide animation: 0 is the rest position and 1 is fully raised. A new slide
     * starts from this value, so reversing mid-way continues smoothly.
     */
    private float animationProgress;
    private SlideUnSweetHintView slideHintView;

    private TextView labelView;
    /**
     * When false, onTouchEvent falls back to default handling and the panel is not dragged.
     */
    private boolean useTouchInside = true;

    private FrameLayout adEnterClickRegion;
    private FrameLayout planeView;
    private ImageView propellerView;

    private ObjectAnimator planeFlyAnimator;
    private ObjectAnimator propellerAnimator;

    /**
     * Vertical bob amplitude of planeView in pixels, read in initPlaneViews.
     */
    private int planeUpDistance;

    private InfoAreaView infoAreaView;
    /**
     * When true, startTriggerAnimation skips the daily-limit check and does not count a showing;
     * startShowing resets it to false.
     */
    private boolean triggerAnimationInOneDuration;

    private ImageView chargingImageView;
    private TextView chargeStatusView;
    private TextView weekDayView;
    /**
     * Assigned after inflateLayout, but initViews reads it, so it must already be set when
     * onFinishInflate reaches initViews.
     */
    private Context context;
    /**
     * Threshold that updateExpandedState compares with the card count, loaded from a dimension
     * resource.
     */
    private int recyclerLimitHeight;
    private DxDigitalTimeDisplay chargeTimeView;
    SweetCandyMenuView menuView;

    public HealthMakeSlideView(Context context) {
        super(context);
        inflateLayout(context);
        this.context = context;
    }

    public HealthMakeSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        this.context = context;
    }

    private void inflateLayout(Context context) {
        inflate(context, ResourceIds.LayoutRes.lock_screen_layout, this);
    }

    private TextView currentTimeView;

    private ValueAnimator slideAnimator;

    private CardAdapter adapter;
    private RecyclerView recyclerView;
    private boolean expanded;
    /**
     * Top offset in pixels that the info area reaches when fully raised.
     */
    private int infoViewMinMarginTop;

    /**
     * Animates animationProgress from start to end and moves the info area by value *
     * (infoViewMinMarginTop - top), using the top captured here. Example: with a top of 600 and a
     * min margin of 200, progress 1 gives translationY -400, which puts the area's top at 200;
     * progress 0 restores it.
     */
    private void animateSlideProgress(float start, float end) {
        // Cancelling first stops two animators from writing translationY at the same time.
        cancelSlideAnimator();
        final int infoAreaTop = infoAreaView.getTop();
        slideAnimator = ValueAnimator.ofFloat(start, end);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                animationProgress = value;
                float deltaY = value * (infoViewMinMarginTop - infoAreaTop);
                ViewPropertyCompat.setTranslationY(infoAreaView, deltaY);
            }
        });
        // Lowering, where end is near 0, takes 500 ms; raising takes 200 ms.
        slideAnimator.setDuration(end < 0.0001f ? 500 : 200);
        slideAnimator.start();
    }

    private void updateExpandedState(int count) {
        // Only a change of state animates, so repeated counts on the same side of the threshold do
        // not restart the slide.
        boolean expand = count >= recyclerLimitHeight;
        if (expand != expanded) {
            expanded = expand;
            animateExpansion(expand);
        }
    }

    private void forwardEvent(int event, Object object) {
        // adapter is null after release, so events that arrive late are dropped.
        if (adapter != null) {
            adapter.removeCardByKey(event, object);
        }
    }

    private void handleItem(Card item) {
        if (item != null && adapter != null) {
            // Type 4 cards go through addCard and every other type through prependCard. onShow
            // fires only when the adapter reports that it accepted the card.
            if (item.getType() == 4) {
                boolean result = adapter.addCard(item);
                if (result) {
                    item.onShow();
                }
            } else {
                boolean result = adapter.prependCard(item);
                if (result) {
                    item.onShow();
                }
            }
        }
    }

    private void animateExpansion(boolean expanded) {
        if (expanded) {
            animateSlideProgress(animationProgress, 1f);
        } else {
            animateSlideProgress(animationProgress, 0f);
        }
    }

    /**
     * Called from onFinishInflate once the children exist. Every view field used later is found
     * here, so startShowing, onBatteryInfoChanged and release expect this to have run.
     */
    private void initViews() {

        currentTimeView = (TextView) findViewById(ResourceIds.IdRes.lock_screen_current_time);
        currentTimeView.setTypeface(FontLoader.loadTypeface(context, 2));

        weekDayView = (TextView) findViewById(ResourceIds.IdRes.lock_screen_week_day);
        weekDayView.setTypeface(FontLoader.loadTypeface(context, 1));
        // Set here and on each startShowing; the one-second tick refreshes the time alone.
        weekDayView.setText(getWeekDayMonth());

        chargingImageView = (ImageView) findViewById(ResourceIds.IdRes.Lock_screen_charging_image);
        chargeStatusView = (TextView) findViewById(ResourceIds.IdRes.lock_screen_charge_status);

        // Opaque white.
        chargeStatusView.setTextColor(0xFFFFFFFF);
        chargeStatusView.setTypeface(FontLoader.loadTypeface(context, 1));

        slideHintView = (SlideUnSweetHintView) findViewById(ResourceIds.IdRes.lock_screen_bottom_slide);

        labelView = (TextView) findViewById(ResourceIds.IdRes.lock_screen_label);
        labelView.setTypeface(FontLoader.loadTypeface(context, 1));
        LockScreenConfig config = LockScreenConfig.getInstance(context);
        boolean enable = config.isLabelEnabled();
        // The label is shown only when LockScreenConfig enables it; setLockScreenLabel changes
        // just its text.
        labelView.setVisibility(enable ? VISIBLE : GONE);

        chargeTimeView = (DxDigitalTimeDisplay) findViewById(ResourceIds.IdRes.lock_screen_charge_time_left);
        int timeViewTextColor = getResources().getColor(ResourceIds.ColorRes.lock_screen_digital_time_text_color);
        chargeTimeView.setTextColor(timeViewTextColor);

        infoAreaView = (InfoAreaView) findViewById(ResourceIds.IdRes.lock_screen_info_area_view);
        // These two pixel values drive the slide: the first is the raised target and the second is
        // the expansion threshold.
        infoViewMinMarginTop = getResources().getDimensionPixelSize(ResourceIds.DimenRes.lock_scrent_info_view_min_margin_top);
        recyclerLimitHeight = getResources().getDimensionPixelOffset(ResourceIds.DimenRes.lock_screen_recycler_view_limit_height);

        initRecyclerView();

        initPlaneViews();
        // 用于更新chargeStatusView中的文字
        BatteryMonitor.BatteryStatus currentStatus = BatteryMonitor.getInstance(getContext()).getStatus();
        // Applies the current status at once, so the charge views are correct before the first
        // battery callback. A null status leaves the views as inflated.
        if (currentStatus != null) {
            onBatteryInfoChanged(currentStatus);
        }
        
        menuView = (SweetCandyMenuView) findViewById(ResourceIds.IdRes.lock_screen_menu_view);

        // Fills the clock immediately instead of waiting for the first tick.
        updateTime();
    }

    /**
     * Refreshes the clock and reposts itself every 1000 ms. startShowing starts the chain, and
     * stopShowing or release removes it. Each startShowing should therefore be followed by
     * stopShowing before the next one, or two chains run at once.
     */
    private Runnable timeTickRunnable = new Runnable() {
        @Override
        public void run() {
            updateTime();
            postDelayed(this, 1000);
        }
    };

    private void updateTime() {
        Calendar calendar = Calendar.getInstance();
        // Uses the 24-hour clock with zero padding, so 9:05 in the evening gives "21:05".
        String timeHint = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        currentTimeView.setText(timeHint);
    }

    /**
     * Builds a localized label from the weekday and the abbreviated month and day, joined by ", ",
     * then logs it.
     */
    private String getWeekDayMonth() {
        long time = System.currentTimeMillis();
        final String weekDay = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_WEEKDAY);
        final String monthStr = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        String timeHint = weekDay + ", " + monthStr;
        LockScreenLog.log("View", timeHint);
        return timeHint;
    }

    private void initPlaneViews() {
        adEnterClickRegion = (FrameLayout) findViewById(ResourceIds.IdRes.lock_screen_trigger_ad_enter_click_region);
        planeView = (FrameLayout) findViewById(ResourceIds.IdRes.lock_screen_trigger_plane);
        propellerView = (ImageView) findViewById(ResourceIds.IdRes.lock_screen_trigger_plane_propeller);

        planeUpDistance = getResources().getDimensionPixelSize(ResourceIds.DimenRes.lock_screen_trigger_plane_up_distance);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(ResourceIds.IdRes.lock_screen_recycler_view);
        adapter = new CardAdapter(context);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        // Stacking from the end keeps the cards pinned to the bottom of the list area.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(ResourceIds.DimenRes.lock_screen_recycler_view_item_decoration_height)));
        recyclerView.setAdapter(adapter);
        // Each count change updates the raised or lowered state and reports the item count to
        // CardManager.
        adapter.setCountListener(new CardAdapter.OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                updateExpandedState(count);
                CardManager.getInstance().setState(adapter.getItemCount());
            }
        });

        initItemAnimator();

        // CardManager keeps this one listener until release sets it to null.
        CardManager.getInstance().setListener(new CardManager.CardManagerListener() {
            @Override
            public void onStateChanged(int state) {
                if (adapter != null) {
                    // Removes every card whose type equals the new state.
                    adapter.removeCardsOfType(state);
                }
            }

            @Override
            public void onEvent(final int event, final Object object) {
                // These callbacks may come from any thread. Off the main looper the work is posted
                // to this view, so the adapter is only touched on the UI thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            forwardEvent(event, object);
                        }
                    });
                } else {
                    forwardEvent(event, object);
                }
            }

            @Override
            public void onShowCard(final Card item) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            handleItem(item);
                        }
                    });
                } else {
                    handleItem(item);
                }
            }
        });


    }

    private void initItemAnimator() {
        CardItemAnimator animator = new CardItemAnimator(context, adapter);
        recyclerView.setItemAnimator(animator);
    }

    private float touchDownX;

    /**
     * Listeners are removed only from a running animator, but the field is cleared in every case,
     * so the next slide starts fresh.
     */
    private void cancelSlideAnimator() {
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
            slideAnimator.removeAllUpdateListeners();
            slideAnimator.removeAllListeners();
        }
        slideAnimator = null;
    }

    private void cancelTriggerAnimators() {
        if (planeFlyAnimator != null && planeFlyAnimator.isRunning()) {
            planeFlyAnimator.cancel();
            planeFlyAnimator.removeAllUpdateListeners();
            planeFlyAnimator.removeAllListeners();
        }
        if (propellerAnimator != null && propellerAnimator.isRunning()) {
            propellerAnimator.cancel();
            propellerAnimator.removeAllUpdateListeners();
            propellerAnimator.removeAllListeners();
        }
        planeFlyAnimator = null;
        propellerAnimator = null;
    }

    // 功能不支持、已被关闭或当日显示次数已达上限时返回false
    private boolean canTriggerAnimation() {
        // The value logged on failure records the reason: 1 means unsupported, 2 means disabled,
        // and 3 means a daily limit of zero or below or a limit already reached.
        int result = 0;
        if (!FeatureUtils.isSupported(context)) {
            result = 1;
        } else {
            LockScreenConfig config = LockScreenConfig.getInstance(context);
            if (config.isDisabled()) {
                result = 2;
            } else if (config.getDailyLimit() <= 0) {
                result = 3;
            } else {
                long lastShownTime = config.getLastShowTime();
                long currentTime = System.currentTimeMillis();
                // 上次显示和当前显示是跨日，则重置当日次数
                if ((currentTime / DateUtils.DAY_IN_MILLIS) != (lastShownTime / DateUtils.DAY_IN_MILLIS)) {
                    // Days are counted as whole UTC days since the epoch, and a different day
                    // index restarts the count and returns true. Example: a last show in day 19000
                    // and a current time in day 19001 reset the count to 0. A last show time of 0
                    // also counts as a new day.
                    config.setLastShowTime(currentTime);
                    config.setShownCount(0);
                    return true;
                } else if (config.getShownCount() < config.getDailyLimit()) {
                    // On the same day, showing is allowed while the count is below the limit; a
                    // limit of 3 allows counts 0, 1 and 2. The count is raised in
                    // startTriggerAnimation, not here.
                    return true;
                } else {
                    result = 3;
                }
            }
        }
        Analytics.logEvent(context, "ls_tesfk", String.valueOf(result));
        return false;
    }

    /**
     * Final teardown. Afterwards adapter and recyclerView are null, so forwardEvent, handleItem
     * and the refresh in startShowing do nothing.
     */
    public void release() {
        slideHintView.stop();

        removeCallbacks(timeTickRunnable);

        CardManager.getInstance().setListener(null);

        cancelSlideAnimator();

        if (adapter != null) {
            adapter.setCountListener(null);
            adapter.release();
            adapter = null;
        }

        if (recyclerView != null) {
            recyclerView.removeAllViews();
            recyclerView = null;
        }
        menuView = null;
    }

    @Override
    public void onBatteryInfoChanged(final BatteryMonitor.BatteryStatus status) {
        // Null statuses are ignored.
        if (status == null) {
            return;
        }
        // Level and status are copied into finals so that a posted runnable uses this snapshot.
        final int level = status.level;
        final int batteryStatus = status.status;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A nonzero status takes the charging branch, and a level of 100 or more shows the
                // complete text.
                if (batteryStatus != 0) {
                    if (level >= 100) {
                        chargeStatusView.setText(ResourceIds.StringRes.charging_screen_charging_complete);
                        // 在充满的情况下隐藏计时器
                        chargeTimeView.setVisibility(GONE);
                    } else {
                        chargeTimeView.setVisibility(VISIBLE);
                        long remaining = ChargeUtils.getRemainingChargeTime(context);
                        // A remaining time of -1 is shown as zero hours and zero minutes; any
                        // other value is passed on as seconds.
                        if (remaining == -1) {
                            chargeTimeView.setHoursAndMinutes(0, 0);
                        } else {
                            chargeTimeView.setTimeInSeconds((int) remaining);
                        }
                        chargeStatusView.setText(ResourceIds.StringRes.battery_info_remaining_charging_time);
                    }
                    chargeStatusView.setVisibility(VISIBLE);
                    chargingImageView.setVisibility(VISIBLE);
                } else {
                    // 当没有在充电的时候，不显示充电时间
                    chargeStatusView.setVisibility(INVISIBLE);
                    chargeTimeView.setVisibility(INVISIBLE);
                    chargingImageView.setVisibility(INVISIBLE);
                }
            }
        };
        // Off the main thread the update is posted; on the main thread it runs at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(runnable);
        } else {
            runnable.run();
        }
    }

    public void startTriggerAnimation() {
        // Any running pair is cancelled first, so repeated calls never stack animators.
        cancelTriggerAnimators();
        // The flag short-circuits the check, so a repeat within one showing skips both the limit
        // and the counting below.
        if (triggerAnimationInOneDuration || canTriggerAnimation()) {
            if (adEnterClickRegion.getVisibility() != VISIBLE) {
                adEnterClickRegion.setVisibility(VISIBLE);
            }
            // The propeller flips around its X axis once every 400 ms, linearly, without end.
            propellerAnimator = ObjectAnimator.ofFloat(propellerView, "rotationX", 0f, 360f).setDuration(400);
            propellerAnimator.setInterpolator(new LinearInterpolator());
            propellerAnimator.setRepeatCount(ValueAnimator.INFINITE);
            propellerAnimator.start();

            // Five evenly spaced keyframes give four 275 ms legs: up by planeUpDistance, back,
            // down by the same distance, and back. Example: a distance of 12 px gives translationY
            // values 0, -12, 0, 12, 0.
            planeFlyAnimator = ObjectAnimator.ofFloat(planeView, "translationY", 0, -planeUpDistance, 0, planeUpDistance, 0f).setDuration(1100);
            planeFlyAnimator.setInterpolator(new LinearInterpolator());
            planeFlyAnimator.setRepeatCount(ValueAnimator.INFINITE);
            planeFlyAnimator.start();

            // Only a counted showing increments the daily count and logs the success event.
            if (!triggerAnimationInOneDuration) {
                // Increment shown count
                LockScreenConfig.getInstance(context).incrementShownCount();
                Analytics.logEvent(context, "ls_tesk", String.valueOf(0));
            }
        } else {
            // When the animation is not allowed, the click region is hidden as well.
            if (adEnterClickRegion.getVisibility() != GONE) {
                adEnterClickRegion.setVisibility(GONE);
            }
        }
    }

    /**
     * end() rather than cancel() leaves each view on its last keyframe, translationY 0 and
     * rotationX 360, so the plane rests in place. The click region keeps its current visibility.
     */
    public void stopTriggerAnimation() {
        if (planeFlyAnimator != null && planeFlyAnimator.isRunning()) {
            planeFlyAnimator.end();
            planeFlyAnimator = null;
        }
        if (propellerAnimator != null && propellerAnimator.isRunning()) {
            propellerAnimator.end();
            propellerAnimator = null;
        }
    }

    /**
     * Runs in this order: register the battery listener, refresh card heights, refresh the date,
     * post the clock chain, start the hint. It then clears the flag, so this showing's trigger is
     * checked against and counted toward the daily limit.
     */
    public void startShowing() {
        BatteryMonitor.getInstance(context).register(this);
        if (adapter != null) {
            adapter.refreshHeights();
        }
        weekDayView.setText(getWeekDayMonth());
        post(timeTickRunnable);
        slideHintView.start();
        triggerAnimationInOneDuration = false;
        startTriggerAnimation();
    }

    public void stopShowing() {
        // Ending jumps the info area to the slide's target position instead of leaving it part
        // way.
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.end();
        }
        stopTriggerAnimation();
        removeCallbacks(timeTickRunnable);
        slideHintView.reset();
        BatteryMonitor.getInstance(context).unregister(this);
    }

    public SweetCandyMenuView getMenuView() {
        return menuView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useTouchInside) {
            return super.onTouchEvent(event);
        }
        // Only down and move are handled. The method returns true for every event, so the rest of
        // the gesture keeps arriving.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen X is used, so the view's own translation does not shift the reference
                // point.
                touchDownX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getRawX();
                float deltaX = currentX - touchDownX;
                // Left of the down point, translation is set to minus the current X. With a left
                // edge of 0 and a translation of 50, that gives -50; the clamp below turns it back
                // to 0, so the panel snaps to its origin.
                if (deltaX < 0) {
                    float currentTranX = ViewPropertyCompat.getX(this);
                    ViewPropertyCompat.setTranslationX(this, -currentTranX);
                } else {
                    // Right of the down point the panel follows the finger, so a 30 px drag gives
                    // translationX 30.
                    ViewPropertyCompat.setTranslationX(this, deltaX);
                }
                // 不允许向左移出屏幕
                if (ViewPropertyCompat.getX(this) < 0) {
                    ViewPropertyCompat.setX(this, 0);
                }

                break;
        }
        return true;
    }

    public void setLockScreenLabel(String label) {
        labelView.setText(label);
    }

    /**
     * Set this before calling startTriggerAnimation to replay the animation without another limit
     * check; startShowing clears it.
     */
    public void setTriggerAnimationInOneDuration(boolean triggerAnimationInOneDuration) {
        this.triggerAnimationInOneDuration = triggerAnimationInOneDuration;
    }

    public void setUseTouchInside(boolean useTouchInside) {
        this.useTouchInside = useTouchInside;
    }
}
