/*
 * Shows a draggable floating button in its own overlay window through WindowManager, plus a
 * one-time hint bubble in a second overlay window. Touches on the button drive dragging, click
 * detection and a press animation. On release the button slides to the nearer side, and its
 * resting spot is saved in AppState as "x_y" along with the orientation it was saved in, which
 * layoutFloatView reads back. An OrientationListener, fed by the accelerometer registered here,
 * calls onOrientationChanged, which relays out both windows when portrait and landscape swap. The
 * state field gates animations: each starts only at 105, and its end handler calls the
 * DismissCallback, or leaves it for endPress while a finger is down.
 */
package com.pelvorix.android.ui.floatingwindows;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.pop.R;
import com.zenberix.runtime.PermissionChecker;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OrientationCallback so the listener registered in show() reports device angles to
 * onOrientationChanged.
 */
public class FloatViewLayout extends RelativeLayout
        implements OrientationListener.OrientationCallback
{
  /**
   * Obtained from the application context in initWindow; while it is null, layout, show, hide,
   * snapping and orientation handling all return early.
   */
  private WindowManager windowManager;
  /**
   * Window params for the hint bubble, created in showFirstRunPop; null before that, which
   * layoutPopView tolerates by returning early.
   */
  private WindowManager.LayoutParams popParams;
  /**
   * x and y are the button window's top-left offset in pixels; dragging, snapping and
   * layoutFloatView change them and push them with updateViewLayout.
   */
  private WindowManager.LayoutParams floatParams;
  // 105 means idle; the other values mark a running animation
  private int state = 105;
  /**
   * Set to 100 after the show animation, to 101 after scale-down, dim or fade, and back to -1 by
   * hide().
   */
  private int pendingState = -1;
  /**
   * Callback of an animation that ended while a finger was down; endPress runs it and clears it on
   * release.
   */
  private DismissCallback pendingCallback;
  /**
   * Last orientation applied to the layout, so onOrientationChanged relays out only when it
   * actually changes.
   */
  private boolean portrait = true;
  private OrientationListener orientationSensor;
  /**
   * Chooses the hint bubble body, the dimmed alpha (0.6 or 0.5) and the statistics labels; any
   * value other than 1 or 2 behaves like 1.
   */
  private int style = 1;
  /**
   * True from a successful addView in show() until removeViewImmediate in hide(), so the button is
   * never added twice or removed while absent.
   */
  private boolean attached = false;
  /**
   * Finger position inside the view at ACTION_DOWN; subtracting it from screen coordinates keeps
   * the same point of the button under the finger while dragging.
   */
  private float touchOffsetX;
  private float touchOffsetY;
  /**
   * Orientation callbacks that arrive within debounceMillis (1000 ms) of the last handled one are
   * dropped.
   */
  private long lastOrientationMillis = 0L;
  private long debounceMillis = 1000L;
  /**
   * Wall-clock time of the last show(), returned by getFloatViewSHowTime; 0 until the first show.
   */
  private long showTimeMillis = 0L;
  private TextView centerText;
  private RelativeLayout bgLayout;
  private View bgView;
  /**
   * Assigned only in setFloatViewBackgroundStyle; startFlip and toggleFlip use flipLayout,
   * hiddenLayout and bgLayout, so that method must run before flipAndRun.
   */
  private RelativeLayout flipLayout;
  private RelativeLayout hiddenLayout;
  private View.OnClickListener mClickListener;
  private View popView;
  /**
   * Latest touch position in screen pixels, with the status bar height taken off y so it matches
   * window coordinates.
   */
  private float rawX;
  private float rawY;
  /**
   * Position at ACTION_DOWN, compared at ACTION_UP to tell a click from a drag.
   */
  private float downRawX;
  private float downRawY;
  /**
   * Pause between snap steps; at 15 px per step, sliding 300 px takes 20 steps, roughly 160 ms
   * plus frame time.
   */
  private final long retryDelayMillis = 8L;
  /**
   * Set by any ACTION_MOVE and cleared at ACTION_UP; a touch with no move counts as a click even
   * when it is slow.
   */
  private boolean moved = false;
  /**
   * True from ACTION_DOWN until endPress finishes; every animation end handler checks it to defer
   * its callback.
   */
  private boolean touching = false;
  private long downMillis = 0L;
  private long upMillis = 0L;

  /**
   * Runs the bubble's sequence after a 1 s start delay: fadeInAnimator takes alpha from 1 to 0
   * over 1 s and then swaps in the float_view_tip text, stayVisibleAnimator goes 0 to 0.9 to 1
   * over 4.5 s, and disappearAnimator goes 1 to 0 over 1 s and removes the bubble. That is about
   * 7.5 s in all.
   */
  private void animatePopHint(Context ctx, final View popView)
  {
    View bodyToolTip = null;
    // Animates whichever body showFirstRunPop made visible for the same style.
    switch (this.style) {
      case 1:
        bodyToolTip = popView.findViewById(R.id.float_pop_body1);
        break;
      case 2:
        bodyToolTip = popView.findViewById(R.id.float_pop_body2);
        break;
      default:
        bodyToolTip = popView.findViewById(R.id.float_pop_body1);
    }
    ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(bodyToolTip, "alpha", new float[] { 1.0F, 0.0F });

    ObjectAnimator disappearAnimator = ObjectAnimator.ofFloat(bodyToolTip, "alpha", new float[] { 1.0F, 0.0F });
    ObjectAnimator stayVisibleAnimator = ObjectAnimator.ofFloat(bodyToolTip, "alpha", new float[] { 0.0F, 0.9F, 1.0F });

    fadeInAnimator.setDuration(1000L);
    disappearAnimator.setDuration(1000L);
    stayVisibleAnimator.setDuration(4500L);

    disappearAnimator.addListener(new Animator.AnimatorListener()
    {
      public void onAnimationStart(Animator animator)
      {
      }

      public void onAnimationEnd(Animator animator)
      {
        FloatViewLayout.this.removePopView();
      }

      public void onAnimationCancel(Animator animator)
      {
      }

      public void onAnimationRepeat(Animator animator)
      {
      }
    });
    fadeInAnimator.addListener(new Animator.AnimatorListener()
    {
      public void onAnimationStart(Animator animator)
      {
      }

      public void onAnimationEnd(Animator animator)
      {
        String tipText = FexApplication.getInstance().getString(R.string.float_view_tip);
        FloatViewLayout.this.setPopText(popView, tipText);
      }

      public void onAnimationCancel(Animator animator)
      {
      }

      public void onAnimationRepeat(Animator animator)
      {
      }
    });
    AnimatorSet popAnimatorSet = new AnimatorSet();
    // before and after chain the three animators on stayVisibleAnimator, so they run one after
    // another rather than together.
    popAnimatorSet.play(fadeInAnimator).before(stayVisibleAnimator);
    popAnimatorSet.play(disappearAnimator).after(stayVisibleAnimator);
    popAnimatorSet.setStartDelay(1000L);
    popAnimatorSet.start();
  }

  /**
   * Writes into the text view that belongs to the current style's body; popView must be inflated
   * from float_pop_layout.
   */
  private void setPopText(View popView, String text) {
    switch (this.style) {
      case 1: {
        TextView tipText = (TextView)popView.findViewById(R.id.float_pop_text1);
        tipText.setText(text);
        break;
      }
      case 2: {
        TextView tipText = (TextView)popView.findViewById(R.id.float_pop_text2);
        tipText.setText(text);
        break;
      }
      default: {
        TextView tipText = (TextView)popView.findViewById(R.id.float_pop_text1);
        tipText.setText(text);
      }
    }
  }

  /**
   * Places the bubble just left of the button's default spot, using its own width in dp. Example:
   * width 1080, height 1920, size 150, density 3 gives a bubble of 300 by 120 px at x =
   * 1080-150-300 = 630 and, in portrait, y = 960-300+40 = 700.
   */
  private void layoutPopView(WindowManager.LayoutParams popParams, View popView, boolean isPortrait) {
    if ((this.windowManager == null) || (popParams == null) || (popView == null)) {
      return;
    }
    // Metrics are read on every call because width and height swap when the device rotates.
    DisplayMetrics dm = new DisplayMetrics();
    this.windowManager.getDefaultDisplay().getMetrics(dm);

    int size = FexApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.float_view_size);

    int popViewWidth = (int)dpToPx(100.0F);
    int popViewHeight = (int)dpToPx(40.0F);

    if (isPortrait) {
      popParams.x = (dm.widthPixels - size - popViewWidth);
      popParams.y = (dm.heightPixels / 2 - size * 2 + popViewHeight / 3);
    } else {
      popParams.x = (dm.widthPixels - size - popViewWidth);
      popParams.y = (dm.heightPixels / 2 + popViewHeight / 3);
    }

    popParams.width = popViewWidth;
    popParams.height = popViewHeight;
  }

  /**
   * Without a saved position, the button sits at the right edge, at mid-height less two sizes in
   * portrait or at mid-height in landscape. A saved "x_y" is used as it stands when its saved
   * orientation matches the current one. Otherwise y is scaled by height/width, and an x beyond
   * half the current height moves to the right edge. Example: "1080_800" saved in portrait, now
   * 1920x1080 landscape: 1080 > 540, so x = 1920 and y = 1080*800/1920 = 450.
   */
  private void layoutFloatView(WindowManager.LayoutParams floatParams, boolean isPortrait) {
    if ((this.windowManager == null) || (floatParams == null)) {
      return;
    }
    DisplayMetrics dm = new DisplayMetrics();
    this.windowManager.getDefaultDisplay().getMetrics(dm);

    int size = FexApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.float_view_size);

    // The flag stepToEdge stores: true when the saved position was taken in portrait; it defaults
    // to true.
    boolean hideOrientation = AppState.getInstance().getBoolean("key_hide_float_view_orientation_port", true);
    String floatViewPosition = AppState.getInstance().getString("key_float_view_position", "");
    if (floatViewPosition != "") {
      // saved position is "x_y"; it is rescaled when the orientation differs from when it was saved
      String[] pos = floatViewPosition.split("_");
      if (hideOrientation) {
        if (isPortrait) {
          // A non-numeric part makes Integer.valueOf throw NumberFormatException; show() and
          // initWindow catch it and report a failure, and onOrientationChanged logs it.
          floatParams.x = Integer.valueOf(pos[0]).intValue();
          floatParams.y = Integer.valueOf(pos[1]).intValue();
        } else if (Integer.valueOf(pos[0]).intValue() > dm.heightPixels / 2) {
          floatParams.x = dm.widthPixels;
          // Multiplying before dividing keeps the integer result precise; dividing first would
          // round the ratio to 0 or 1.
          floatParams.y = (dm.heightPixels * Integer.valueOf(pos[1]).intValue() / dm.widthPixels);
        } else {
          floatParams.x = Integer.valueOf(pos[0]).intValue();
          floatParams.y = (dm.heightPixels * Integer.valueOf(pos[1]).intValue() / dm.widthPixels);
        }
      }
      else if (isPortrait) {
        if (Integer.valueOf(pos[0]).intValue() > dm.heightPixels / 2) {
          floatParams.x = dm.widthPixels;
          floatParams.y = (dm.heightPixels * Integer.valueOf(pos[1]).intValue() / dm.widthPixels);
        } else {
          floatParams.x = Integer.valueOf(pos[0]).intValue();
          floatParams.y = (dm.heightPixels * Integer.valueOf(pos[1]).intValue() / dm.widthPixels);
        }
      } else {
        floatParams.x = Integer.valueOf(pos[0]).intValue();
        floatParams.y = Integer.valueOf(pos[1]).intValue();
      }
    }
    else if (isPortrait) {
      floatParams.x = (dm.widthPixels - size);
      floatParams.y = (dm.heightPixels / 2 - size * 2);
    } else {
      floatParams.x = (dm.widthPixels - size);
      floatParams.y = (dm.heightPixels / 2);
    }

    // The window is square, sized from the float_view_size dimension, whichever branch set x and
    // y.
    floatParams.width = size;
    floatParams.height = size;
  }

  // Moves the view 15px toward the nearer edge; once it rests, saves the position and returns true.
  private boolean stepToEdge(boolean right, int screenW) {
    boolean done = true;
    int x = this.floatParams.x;
    // A detached view stops the snap loop at once and saves nothing.
    if (!this.attached) {
      return done;
    }
    if (right) {
      // Moves right only while x is in the right half and short of screenW. Example with screenW
      // 1080: x 1000 becomes 1015, 1030 and so on up to 1090; the next call sees x >= 1080, so the
      // rest spot lies between screenW and screenW+14.
      if ((x < screenW) && (x >= screenW / 2)) {
        this.floatParams.x = (x + 15);
        this.windowManager.updateViewLayout(this, this.floatParams);
        done = false;
      }
      else if (x >= screenW) {
        done = true;
      }
    } else if ((x > 0) && (x <= screenW / 2)) {
      this.floatParams.x = (x - 15);
      this.windowManager.updateViewLayout(this, this.floatParams);
      done = false;
    }
    else if (x <= 0) {
      done = true;
    }

    if (done) {
      int currentX = this.floatParams.x;
      int currentY = this.floatParams.y;
      // Saved in the "x_y" form that layoutFloatView splits on "_".
      AppState.getInstance().putString("key_float_view_position", currentX + "_" + currentY);

      // The orientation is read from the device here rather than from the portrait field, and is
      // stored alongside the position.
      boolean currentOrientation = DeviceUtils.isPortrait(FexApplication.getInstance());
      AppState.getInstance().putBoolean("key_hide_float_view_orientation_port", currentOrientation);
    }

    return done;
  }

  /**
   * The added 0.5 makes the (int) casts at the call sites round to nearest: 100 dp at density 3
   * gives 300.5, cast to 300.
   */
  public float dpToPx(float dp)
  {
    return dp * getResources().getDisplayMetrics().density + 0.5F;
  }

  /**
   * Runs once per install: the flag is stored before the view is built, so if a later step throws,
   * the bubble is not tried again.
   */
  private void showFirstRunPop(Context ctx)
  {
    AppState settings = AppState.getInstance();
    boolean popShown = settings.getBoolean("FLOAT_VIEW_POP_SHOWN", false);
    if (!popShown) {
      settings.putBoolean("FLOAT_VIEW_POP_SHOWN", true);

      // Inflated with a null root; its size and position come only from popParams.
      this.popView = LayoutInflater.from(ctx).inflate(R.layout.float_pop_layout, null);

      // Only the current style's body is visible; the animations and text setters use the matching
      // child.
      switch (this.style) {
        case 1:
          this.popView.findViewById(R.id.float_pop_body2).setVisibility(View.GONE);
          this.popView.findViewById(R.id.float_pop_body1).setVisibility(View.VISIBLE);
          break;
        case 2:
          this.popView.findViewById(R.id.float_pop_body1).setVisibility(View.GONE);
          this.popView.findViewById(R.id.float_pop_body2).setVisibility(View.VISIBLE);
          break;
        default:
          this.popView.findViewById(R.id.float_pop_body2).setVisibility(View.GONE);
          this.popView.findViewById(R.id.float_pop_body1).setVisibility(View.VISIBLE);
      }

      String hintText = FexApplication.getInstance().getString(R.string.float_view_first_hint);
      setPopText(this.popView, hintText);

      // The bubble gets the same window type, flags and gravity as the button.
      this.popParams = createWindowParams();

      boolean orientationPortrait = DeviceUtils.isPortrait(ctx);
      layoutPopView(this.popParams, this.popView, orientationPortrait);

      this.windowManager.addView(this.popView, this.popParams);
      this.windowManager.updateViewLayout(this.popView, this.popParams);

      // Touching the bubble text removes the bubble straight away instead of waiting for its
      // animation.
      setPopViewTextTouch(this.popView);

      // The hint animation removes the bubble when it finishes unless a touch has removed it
      // first.
      animatePopHint(ctx, this.popView);
    }
  }

  /**
   * First half of the flip: FlipAnimation from 0 to 90 over 300 ms about the centre of flipLayout,
   * accelerating. setFillAfter holds the end frame until FlipEndListener calls toggleFlip for the
   * 270 to 360 half.
   */
  private void startFlip(DismissCallback callback) {
    Animation flipAnimation = new FlipAnimation(0.0F, 90.0F, this.flipLayout.getWidth() / 2.0F, this.flipLayout.getHeight() / 2.0F, 67.5F, true);

    flipAnimation.setAnimationListener(new FlipEndListener(callback));
    flipAnimation.setDuration(300L);
    flipAnimation.setFillAfter(true);
    flipAnimation.setInterpolator(new AccelerateInterpolator());

    this.flipLayout.startAnimation(flipAnimation);
  }

  private void updateWindowPosition() {
    // New top-left = finger position minus offset inside the view. Example: down at (40, 50)
    // inside the view, finger now at (500, 900), window moves to (460, 850).
    this.floatParams.x = (int)(this.rawX - this.touchOffsetX);
    this.floatParams.y = (int)(this.rawY - this.touchOffsetY);
    this.windowManager.updateViewLayout(this, this.floatParams);
  }

  /**
   * The side is chosen from the button's left x against half the screen width, with x exactly at
   * half going left. stepToEdge is then repeated on the main looper until it reports the button
   * has reached the edge.
   */
  private void snapToEdge() {
    if ((this.windowManager == null) || (this.floatParams == null)) {
      return;
    }
    final int screenW = DeviceUtils.getScreenWidth(FexApplication.getInstance());
    int x = this.floatParams.x;

    // A main-looper Handler runs every step on the UI thread, spaced retryDelayMillis apart.
    final Handler b = new Handler(Looper.getMainLooper());

    if (x <= screenW / 2) {
      b.post(new Runnable()
      {
        @Override
        public void run() {
          // Inside run(), this is the Runnable itself, so it reposts itself until stepToEdge
          // returns true.
          if (!FloatViewLayout.this.stepToEdge(false, screenW))
            b.postDelayed(this, FloatViewLayout.this.retryDelayMillis);
        }
      });
    }
    else
      b.post(new Runnable()
      {
        @Override
        public void run() {
          if (!FloatViewLayout.this.stepToEdge(true, screenW))
            b.postDelayed(this, FloatViewLayout.this.retryDelayMillis);
        }
      });
  }

  /**
   * Logs a per-style show event, then a JSON event carrying eventValue and style; any style other
   * than 2 is reported as "01". A JSONException skips the JSON event.
   */
  private void reportShown()
  {
    try
    {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("eventValue", "button_show");

      switch (this.style) {
      case 1:
        jsonObject.put("style", "01");
        StatisticsManager.getInstance().logEvent("newfile_float_show_style1", "show");
        break;
      case 2:
        jsonObject.put("style", "02");
        StatisticsManager.getInstance().logEvent("newfile_float_show_style2", "show");
        break;
      default:
        jsonObject.put("style", "01");
        StatisticsManager.getInstance().logEvent("newfile_float_show_style1", "show");
      }

      StatisticsManager.getInstance().logJsonEvent("newfile_float_button_show", jsonObject);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private WindowManager.LayoutParams createWindowParams() {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    // overlay window type: application overlay from API 26, phone window before
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    else {
      params.type = WindowManager.LayoutParams.TYPE_PHONE;
    }

    // Per-pixel alpha, so the rounded button and bubble backgrounds keep transparent corners.
    params.format = PixelFormat.RGBA_8888;
    // 40 is FLAG_NOT_FOCUSABLE (8) plus FLAG_NOT_TOUCH_MODAL (32), so key input stays with other
    // windows and touches outside the overlay pass through.
    params.flags = 40;
    // 51 is Gravity.TOP (48) plus Gravity.LEFT (3), so x and y count from the top-left corner, as
    // the layout and drag maths assume.
    params.gravity = 51;
    return params;
  }

  /**
   * Creates the listener once and reuses it across show/hide cycles. Sensor type 1 is the
   * accelerometer and rate 2 is SENSOR_DELAY_UI.
   */
  private void registerOrientationSensor() {
    if (this.orientationSensor == null) {
      this.orientationSensor = new OrientationListener(this);
    }
    SensorManager sensorManager = (SensorManager)FexApplication.getInstance().getSystemService("sensor");

    Sensor sensor = sensorManager.getDefaultSensor(1);
    sensorManager.registerListener(this.orientationSensor, sensor, 2);
  }

  /**
   * Unregisters the same listener and sensor type that registerOrientationSensor used; with no
   * listener yet created it does nothing.
   */
  private void unregisterOrientationSensor() {
    if (this.orientationSensor != null) {
      SensorManager sensorManager = (SensorManager)FexApplication.getInstance().getSystemService("sensor");

      Sensor sensor = sensorManager.getDefaultSensor(1);
      sensorManager.unregisterListener(this.orientationSensor, sensor);
    }
  }

  /**
   * Called from button touches, bubble touches, the hint animation end and hide(); a later call
   * does nothing once popView is null.
   */
  private void removePopView()
  {
    try {
      if (this.popView != null) {
        this.windowManager.removeView(this.popView);
        this.popView = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Every constructor calls initWindow, which only sets up the first time.
   */
  public FloatViewLayout(Context context)
  {
    super(context);
    initWindow(context);
  }

  public FloatViewLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initWindow(context);
  }

  public FloatViewLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initWindow(context);
  }

  /**
   * Always returns true, so the whole gesture comes here and super's click handling never runs.
   * Action 0 is DOWN, 2 is MOVE and 1 is UP; any other action only updates rawX and rawY.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Rect rect = new Rect();
    getWindowVisibleDisplayFrame(rect);
    // The top of the visible frame is the status bar height; it is taken off raw y so raw y and
    // window y share an origin.
    int statusBarHeight = rect.top;

    this.rawX = event.getRawX();
    this.rawY = (event.getRawY() - statusBarHeight);
    switch (event.getAction()) {
    case 0:
      this.downMillis = System.currentTimeMillis();
      beginPress();
      // Any touch on the button dismisses the hint bubble.
      removePopView();
      this.touchOffsetX = event.getX();
      this.touchOffsetY = event.getY();
      this.downRawX = this.rawX;
      this.downRawY = this.rawY;
      break;
    case 2:
      this.moved = true;
      updateWindowPosition();
      break;
    case 1:
      this.upMillis = System.currentTimeMillis();
      updateWindowPosition();

      this.touchOffsetX = (this.touchOffsetY = 0.0F);
      // a short or stationary touch counts as a click
      if ((Math.abs(this.rawX - this.downRawX) < 5.0F) && (Math.abs(this.rawY - this.downRawY) < 5.0F) && ((this.upMillis - this.downMillis < 200L) || (!this.moved)))
      {
        if (this.mClickListener != null) {
          this.mClickListener.onClick(this);
        }
      }
      this.moved = false;
      // Runs after the click callback, so the snap starts from the release position.
      endPress();
    }

    return true;
  }

  /**
   * Handles at most one callback per second. Angles between 45 and 135, or between 225 and 315
   * (both exclusive), mean landscape, and anything else means portrait. For example 90 is
   * landscape, while 135 and 180 are portrait.
   */
  @Override
  public void onOrientationChanged(int orientation)
  {
    try {
      long nowMillis = System.currentTimeMillis();

      if (nowMillis - this.lastOrientationMillis < this.debounceMillis)
      {
        return;
      }
      if (this.windowManager == null) {
        return;
      }

      // The time is updated whether or not the orientation changed, so checks happen at most once
      // per debounce window.
      this.lastOrientationMillis = nowMillis;

      boolean isPortrait = true;
      if (((orientation > 225) && (orientation < 315)) || ((orientation > 45) && (orientation < 135)))
      {
        isPortrait = false;
      }

      // Relayout runs only when the new orientation differs from the previous one. Layout
      // re-reads the saved position, so a dragged but unsaved position is replaced.
      if (isPortrait != this.portrait) {
        this.portrait = isPortrait;
        layoutFloatView(this.floatParams, isPortrait);
        layoutPopView(this.popParams, this.popView, isPortrait);
        // The button window is updated only while attached; WindowManager rejects updateViewLayout
        // for a view it does not hold.
        if (isAttached()) {
          this.windowManager.updateViewLayout(this, this.floatParams);
        }
        // The bubble exists only during its first-run hint; otherwise only the button moves.
        if (this.popView != null)
          this.windowManager.updateViewLayout(this.popView, this.popParams);
      }
    }
    catch (Exception e) {
      AppLog.e("text", e.toString());
    }
  }

  /**
   * Swaps faces while the view is edge-on: a GONE (8) hiddenLayout becomes visible and bgLayout is
   * hidden, or the other way round. Then the flip finishes from 270 to 360 over 300 ms,
   * decelerating. Two flips bring back the first face.
   */
  private void toggleFlip()
  {
    if (this.hiddenLayout.getVisibility() == 8) {
      this.hiddenLayout.setVisibility(View.VISIBLE);
      this.bgLayout.setVisibility(View.GONE);
    } else {
      this.hiddenLayout.setVisibility(View.GONE);
      this.bgLayout.setVisibility(View.VISIBLE);
    }

    Animation rotation = new FlipAnimation(270.0F, 360.0F, this.flipLayout.getWidth() / 2.0F, this.flipLayout.getHeight() / 2.0F, 67.5F, false);

    rotation.setDuration(300L);
    rotation.setFillAfter(true);
    rotation.setInterpolator(new DecelerateInterpolator());
    this.flipLayout.startAnimation(rotation);
  }

  /**
   * Runs once: it returns early if either field is already set. The application context keeps the
   * window manager independent of any activity, and failures are printed and reported as "fail".
   */
  public void initWindow(Context context) {
    if ((this.windowManager != null) || (this.floatParams != null)) {
      return;
    }
    try
    {
      this.windowManager = ((WindowManager)context.getApplicationContext().getSystemService("window"));

      this.floatParams = createWindowParams();

      this.portrait = DeviceUtils.isPortrait(context);

      layoutFloatView(this.floatParams, this.portrait);
    } catch (Exception e) {
      e.printStackTrace();
      reportInitFailure();
    }
  }

  /**
   * Returning false lets the text view still receive the touch after the bubble removal is
   * started.
   */
  private void setPopViewTextTouch(View popView)
  {
    TextView tipText = null;
    switch (this.style) {
    case 1:
      tipText = (TextView)popView.findViewById(R.id.float_pop_text1);
      break;
    case 2:
      tipText = (TextView)popView.findViewById(R.id.float_pop_text2);
      break;
    default:
      tipText = (TextView)popView.findViewById(R.id.float_pop_text1);
    }

    tipText.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        switch (event.getAction()) {
        case 0:
          FloatViewLayout.this.removePopView();
        }
        return false;
      }
    });
  }

  /**
   * Shrinks the icon holder from 1 to 0.8 and fades alpha from 1 to 0.6 (0.5 for style 2), all
   * over 1 s together. Only the alpha animator has a listener, which is enough because all three
   * share the same duration.
   */
  public void playScaleDownAnimation(final DismissCallback callback)
  {
    if (!isIdle()) {
      return;
    }
    this.state = 103;

    View iconHolder = findViewById(R.id.float_flip_layout);

    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(iconHolder, "scaleX", new float[] { 1.0F, 0.8F });

    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(iconHolder, "scaleY", new float[] { 1.0F, 0.8F });

    ObjectAnimator scaleDownA = null;
    switch (this.style) {
    case 1:
      scaleDownA = ObjectAnimator.ofFloat(iconHolder, "alpha", new float[] { 1.0F, 0.6F });
      break;
    case 2:
      scaleDownA = ObjectAnimator.ofFloat(iconHolder, "alpha", new float[] { 1.0F, 0.5F });
      break;
    default:
      scaleDownA = ObjectAnimator.ofFloat(iconHolder, "alpha", new float[] { 1.0F, 0.6F });
    }

    scaleDownX.setDuration(1000L);
    scaleDownY.setDuration(1000L);
    scaleDownA.setDuration(1000L);

    AnimatorSet set = new AnimatorSet();
    set.play(scaleDownX).with(scaleDownY).with(scaleDownA);

    scaleDownA.addListener(new Animator.AnimatorListener()
    {
      public void onAnimationStart(Animator animation)
      {
      }

      // Back to idle, then the callback runs now or waits in pendingCallback until the finger
      // lifts; a null callback just stores null.
      public void onAnimationEnd(Animator animation)
      {
        FloatViewLayout.this.state = 105;
        FloatViewLayout.this.pendingState = 101;

        if ((callback != null) && (!FloatViewLayout.this.touching))
          callback.onFinished();
        else
          FloatViewLayout.this.pendingCallback = callback;
      }

      public void onAnimationCancel(Animator animation)
      {
        FloatViewLayout.this.state = 105;
        FloatViewLayout.this.pendingState = 101;

        if ((callback != null) && (!FloatViewLayout.this.touching))
          callback.onFinished();
        else
          FloatViewLayout.this.pendingCallback = callback;
      }

      public void onAnimationRepeat(Animator animation)
      {
      }
    });
    set.start();
  }

  /**
   * Returns false only when PermissionChecker.checkOp reports mode 1, logging "no_permission"; any
   * other mode, or a null context, counts as allowed.
   */
  public boolean checkPermission()
  {
    Context ctx = getContext();
    if (ctx != null) {
      int mode = PermissionChecker.checkOp(ctx, 24);
      if (mode == 1) {
        reportNoPermission();
        return false;
      }
    }
    return true;
  }

  /**
   * Does nothing unless initWindow succeeded and the button is not already attached. The layout is
   * refreshed from the current orientation before addView, and attached becomes true only after
   * addView returns.
   */
  public void show()
  {
    try {
      if ((this.windowManager == null) || (this.floatParams == null) || (this.attached))
      {
        return;
      }

      boolean isOrientationPortrait = DeviceUtils.isPortrait(FexApplication.getInstance());
      layoutFloatView(this.floatParams, isOrientationPortrait);
      this.windowManager.addView(this, this.floatParams);
      this.attached = true;
      registerOrientationSensor();

      Context ctx = getContext();
      // Must follow addView: the bubble is added to the window manager in its own window next to
      // the button.
      showFirstRunPop(ctx);

      AppState.getInstance().setFloatViewShowing(true);
      this.showTimeMillis = Calendar.getInstance().getTimeInMillis();

      StatisticsManager.getInstance().reportAction("act4");
      reportShown();
    } catch (Exception e) {
      e.printStackTrace();
      reportInitFailure();
    }
  }

  /**
   * Reverse of playScaleDownAnimation: the icon grows from 0.8 to 1 and alpha rises back to full
   * over 1 s, with state 104 while it runs. beginPress starts it with a null callback on each
   * touch down that finds the view idle.
   */
  public void playShowAnimation(final DismissCallback callback) {
    if (!isIdle()) {
      return;
    }

    this.state = 104;

    View iconHolder = findViewById(R.id.float_flip_layout);
    ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(iconHolder, "scaleX", new float[] { 0.8F, 1.0F });

    ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(iconHolder, "scaleY", new float[] { 0.8F, 1.0F });

    ObjectAnimator scaleUpA = null;
    switch (this.style) {
    case 1:
      scaleUpA = ObjectAnimator.ofFloat(iconHolder, "alpha", new float[] { 0.6F, 1.0F });
      break;
    case 2:
      scaleUpA = ObjectAnimator.ofFloat(iconHolder, "alpha", new float[] { 0.5F, 1.0F });
      break;
    default:
      scaleUpA = ObjectAnimator.ofFloat(iconHolder, "alpha", new float[] { 0.6F, 1.0F });
    }

    scaleUpX.setDuration(1000L);
    scaleUpY.setDuration(1000L);
    scaleUpA.setDuration(1000L);

    AnimatorSet set = new AnimatorSet();
    set.play(scaleUpX).with(scaleUpY).with(scaleUpA);

    scaleUpA.addListener(new Animator.AnimatorListener()
    {
      public void onAnimationStart(Animator animation)
      {
      }

      public void onAnimationEnd(Animator animation)
      {
        FloatViewLayout.this.state = 105;
        FloatViewLayout.this.pendingState = 100;

        if ((callback != null) && (!FloatViewLayout.this.touching))
          callback.onFinished();
        else
          FloatViewLayout.this.pendingCallback = callback;
      }

      public void onAnimationCancel(Animator animation)
      {
        FloatViewLayout.this.state = 105;
        FloatViewLayout.this.pendingState = 100;

        if ((callback != null) && (!FloatViewLayout.this.touching))
          callback.onFinished();
        else
          FloatViewLayout.this.pendingCallback = callback;
      }

      public void onAnimationRepeat(Animator animation)
      {
      }
    });
    set.start();
  }

  /**
   * Only acts while attached. removeViewImmediate detaches at once. The state is forced to idle so
   * the next show can animate, even if an animator is still running.
   */
  public void hide() {
    try {
      if ((this.windowManager == null) || (this.floatParams == null) || (!this.attached))
      {
        return;
      }

      unregisterOrientationSensor();
      this.state = 105;

      this.pendingState = -1;
      this.windowManager.removeViewImmediate(this);
      this.attached = false;

      removePopView();
      AppState.getInstance().setFloatViewShowing(false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Swaps the icon for the round image without changing either image's content.
   */
  public void showCenterImage() {
    ImageView centerTextIcon = (ImageView)findViewById(R.id.float_center_icon);
    centerTextIcon.setVisibility(View.INVISIBLE);
    FloatRoundImageView centerImage = (FloatRoundImageView)findViewById(R.id.float_center_image);
    centerImage.setVisibility(View.VISIBLE);
  }

  /**
   * Shows the resource drawable in the icon view and hides the round image; it is also the
   * fallback used by the Bitmap overload.
   */
  public void setCenterImage(int resId) {
    FloatRoundImageView centerImage = (FloatRoundImageView)findViewById(R.id.float_center_image);
    centerImage.setVisibility(View.INVISIBLE);
    ImageView centerTextIcon = (ImageView)findViewById(R.id.float_center_icon);
    centerTextIcon.setVisibility(View.VISIBLE);
    centerTextIcon.setImageDrawable(getResources().getDrawable(resId));
  }

  public void setCenterText(String text)
  {
    TextView centerText = (TextView)findViewById(R.id.float_center_text);
    centerText.setText(text);
  }

  public boolean isAttached() {
    return this.attached;
  }

  /**
   * The style argument is separate from the style field set by setFloatViewStyle. Only 1 and 2
   * change the backgrounds and text colour, but every call caches the child views, including those
   * the flip needs.
   */
  public void setFloatViewBackgroundStyle(int style) {
    if (this.bgLayout == null) {
      this.bgLayout = ((RelativeLayout)findViewById(R.id.float_bg_layout));
    }

    if (this.bgView == null) {
      this.bgView = findViewById(R.id.float_bg_view);
    }

    if (this.centerText == null) {
      this.centerText = ((TextView)findViewById(R.id.float_center_text));
    }

    switch (style) {
    case 1:
      this.bgLayout.setBackgroundResource(R.drawable.float_bg_style1);
      this.bgView.setBackgroundResource(R.drawable.float_bg_style1);
      this.centerText.setTextColor(ThemeManager.getInstance().getColor(R.color.float_center_text_style1));
      break;
    case 2:
      this.bgLayout.setBackgroundResource(R.drawable.float_bg_style2);
      this.bgView.setBackgroundResource(R.drawable.float_bg_style2);
      this.centerText.setTextColor(ThemeManager.getInstance().getColor(R.color.float_center_text_style2));
    }

    if (this.hiddenLayout == null) {
      this.hiddenLayout = ((RelativeLayout)findViewById(R.id.float_hidden_layout));
    }

    if (this.flipLayout == null)
      this.flipLayout = ((RelativeLayout)findViewById(R.id.float_flip_layout));
  }

  /**
   * Alpha-only dim from 1 to 0.6 (0.5 for style 2) over 1 s, with no scaling; it holds state 106
   * while running and ends like the others, with pendingState 101.
   */
  public void fadeOutAndDismiss(final DismissCallback callback)
  {
    if (!isIdle()) {
      return;
    }
    this.state = 106;

    View iconHolder = findViewById(R.id.float_flip_layout);
    ObjectAnimator scaleA = null;
    switch (this.style) {
    case 1:
      scaleA = ObjectAnimator.ofFloat(iconHolder, "alpha", new float[] { 1.0F, 0.6F });
      break;
    case 2:
      scaleA = ObjectAnimator.ofFloat(iconHolder, "alpha", new float[] { 1.0F, 0.5F });
      break;
    default:
      scaleA = ObjectAnimator.ofFloat(iconHolder, "alpha", new float[] { 1.0F, 0.6F });
    }

    scaleA.setDuration(1000L);

    AnimatorSet set = new AnimatorSet();
    set.play(scaleA);

    scaleA.addListener(new Animator.AnimatorListener()
    {
      public void onAnimationStart(Animator animation)
      {
      }

      public void onAnimationEnd(Animator animation)
      {
        FloatViewLayout.this.state = 105;
        FloatViewLayout.this.pendingState = 101;

        if ((callback != null) && (!FloatViewLayout.this.touching))
          callback.onFinished();
        else
          FloatViewLayout.this.pendingCallback = callback;
      }

      public void onAnimationCancel(Animator animation)
      {
        FloatViewLayout.this.state = 105;
        FloatViewLayout.this.pendingState = 101;

        if ((callback != null) && (!FloatViewLayout.this.touching))
          callback.onFinished();
        else
          FloatViewLayout.this.pendingCallback = callback;
      }

      public void onAnimationRepeat(Animator animation)
      {
      }
    });
    set.start();
  }

  /**
   * Runs the same alpha-only dim with state 106 as fadeOutAndDismiss, and does nothing unless
   * idle.
   */
  public void playDimAnimation(final DismissCallback callback)
  {
    if (isIdle()) {
      this.state = 106;

      View iconHolder = findViewById(R.id.float_flip_layout);
      ObjectAnimator dimA = null;
      switch (this.style) {
      case 1:
        dimA = ObjectAnimator.ofFloat(iconHolder, "alpha", new float[] { 1.0F, 0.6F });
        break;
      case 2:
        dimA = ObjectAnimator.ofFloat(iconHolder, "alpha", new float[] { 1.0F, 0.5F });
        break;
      default:
        dimA = ObjectAnimator.ofFloat(iconHolder, "alpha", new float[] { 1.0F, 0.6F });
      }

      dimA.setDuration(1000L);

      AnimatorSet set = new AnimatorSet();
      set.play(dimA);

      dimA.addListener(new Animator.AnimatorListener()
      {
        public void onAnimationStart(Animator animation)
        {
        }

        public void onAnimationEnd(Animator animation)
        {
          FloatViewLayout.this.state = 105;
          FloatViewLayout.this.pendingState = 101;

          if ((callback != null) && (!FloatViewLayout.this.touching))
            callback.onFinished();
          else
            FloatViewLayout.this.pendingCallback = callback;
        }

        public void onAnimationCancel(Animator animation)
        {
          FloatViewLayout.this.state = 105;
          FloatViewLayout.this.pendingState = 101;

          if ((callback != null) && (!FloatViewLayout.this.touching))
            callback.onFinished();
          else
            FloatViewLayout.this.pendingCallback = callback;
        }

        public void onAnimationRepeat(Animator animation)
        {
        }
      });
      set.start();
    }
  }

  /**
   * State 102 lasts through both flip halves plus the 3 s wait in FlipEndListener, so every other
   * animation is refused until then.
   */
  public void flipAndRun(DismissCallback callback)
  {
    if (!isIdle()) {
      return;
    }
    this.state = 102;
    startFlip(callback);
  }

  public ImageView getCenterImageView()
  {
    ImageView centerImage = (ImageView)findViewById(R.id.float_center_image);
    return centerImage;
  }

  /**
   * Affects bubbles, animations and statistics created afterwards; backgrounds change only through
   * setFloatViewBackgroundStyle.
   */
  public void setFloatViewStyle(int style) {
    this.style = style;
  }

  public long getFloatViewSHowTime() {
    return this.showTimeMillis;
  }

  /**
   * A null or recycled bitmap, or any exception, falls back to the float_icon_doc resource in the
   * icon view. setBackgroundResource(0) removes any background so only the bitmap shows.
   */
  public void setCenterImage(Bitmap resId) {
    try {
      if ((resId != null) && (!resId.isRecycled())) {
        ImageView centerBgImageView = (ImageView)findViewById(R.id.float_center_icon);
        centerBgImageView.setVisibility(View.INVISIBLE);

        FloatRoundImageView centerImage = (FloatRoundImageView)findViewById(R.id.float_center_image);
        centerImage.setVisibility(View.VISIBLE);
        centerImage.setBackgroundResource(0);
        centerImage.setImageDrawable(new BitmapDrawable(resId));
      } else {
        AppLog.e("text", "图片解析异常 bitmap:" + resId);
        setCenterImage(R.drawable.float_icon_doc);
      }
    } catch (Exception e) {
      AppLog.e("text", "图片解析异常:" + e.toString());
      setCenterImage(R.drawable.float_icon_doc);
    }
  }

  /**
   * If an animation is already running it keeps going, and its callback will be deferred because
   * touching is now true.
   */
  private void beginPress() {
    this.touching = true;
    if (isIdle())
      playShowAnimation(null);
  }

  // Runs a callback held back during the touch, or settles the press animation, then snaps to an edge.
  private void endPress()
  {
    if (this.pendingCallback != null) {
      this.pendingCallback.onFinished();
      this.pendingCallback = null;
    } else if (isIdle()) {
      playScaleDownAnimation(null);
    } else if ((this.touching) && (this.state == 104)) {
      this.state = 105;
      this.pendingState = 100;
      playScaleDownAnimation(null);
    }

    // Cleared only after any deferred callback has run, then the slide to the edge begins.
    this.touching = false;
    snapToEdge();
  }

  private void reportInitFailure() {
    try {
      StatisticsManager.getInstance().reportEvent("newfile_float", "fail");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void reportNoPermission() {
    try {
      StatisticsManager.getInstance().reportEvent("newfile_float", "no_permission");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Keeps the listener for onTouchEvent's own click test instead of passing it to View, whose
   * click handling never runs here.
   */
  @Override
  public void setOnClickListener(View.OnClickListener onClick) {
    this.mClickListener = onClick;
  }

  /**
   * 105 is the only idle value; each animation starter refuses to run otherwise.
   */
  public boolean isIdle()
  {
    return this.state == 105;
  }

  /**
   * Fired once an animation ends, or on release if the animation ended while a finger was down.
   */
  public static abstract interface DismissCallback
  {
    public abstract void onFinished();
  }

  class FlipEndListener
          implements Animation.AnimationListener
  {
    FloatViewLayout.DismissCallback callback;

    FlipEndListener(FloatViewLayout.DismissCallback callback)
    {
      this.callback = callback;
    }

    public void onAnimationStart(Animation animation)
    {
    }

    /**
     * Shows the other face, then holds the non-idle state for 3 s before releasing it and running
     * or deferring the callback. new Handler() binds to the looper of the thread delivering this
     * callback.
     */
    public void onAnimationEnd(Animation animation)
    {
      FloatViewLayout.this.toggleFlip();

      Handler handler = new Handler();
      handler.postDelayed(new Runnable()
      {
        @Override
        public void run() {
          FloatViewLayout.this.state = 105;

          if ((FloatViewLayout.FlipEndListener.this.callback != null) && (!FloatViewLayout.this.touching))
            FloatViewLayout.FlipEndListener.this.callback.onFinished();
          else
            FloatViewLayout.this.pendingCallback = FloatViewLayout.FlipEndListener.this.callback;
        }
      }
      , 3000L);
    }

    public void onAnimationRepeat(Animation animation)
    {
    }
  }
}
