/*
 * Shows a content view as its own panel window, added directly to the WindowManager inside a
 * PopupLayout container whose margins place the content against an anchor view's bounds and an
 * optional anchorRect. showAtLocation builds window parameters from the screen size and the flag
 * fields, records the anchor, prepares scale animations pivoted at it, builds the container on
 * first show, and adds it. The container turns the back key and outside touches into
 * onDismissRequested. dismiss removes the window, reattach re-adds the same root, and release
 * tears the container down and notifies the listener. Setter values take effect at the next show.
 */
package com.pelvorix.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import app.filetask.DensityUtil;

public class PopupWindowBase {
    /**
     * Built once per release cycle and reused by later shows and reattach.
     */
    PopupLayout container;
    RelativeLayout.LayoutParams containerParams;
    /**
     * Kept from the last show so reattach can re-add the root with identical parameters.
     */
    WindowManager.LayoutParams layoutParams;
    /**
     * Optional region from the Rect constructor. When present, it drives the margins and the
     * side-position animation pivots.
     */
    protected Rect anchorRect;
    private Context context;
    private WindowManager windowManager;
    private boolean showing;
    private View rootView;
    private View contentView;
    private int offsetX;
    private int offsetY;
    private int width;
    private int leftPosition;
    private int height;
    private int topPosition;
    private boolean clippingEnabled;
    private boolean focusable;
    private boolean touchable = true;
    private boolean splitTouch = false;
    private boolean allowOverlap = true;
    private boolean dimBehind;
    private ScaleAnimation showAnimation;
    private ScaleAnimation hideAnimation;
    /**
     * Raised by the animation listeners and cleared by dismiss. While it is true, showAtLocation
     * and reattach do nothing.
     */
    private boolean animating;
    private Drawable background;
    private View.OnTouchListener touchListener;
    /**
     * Recorded by createLayoutParams and read later by layoutAnchorMargins.
     */
    private int screenHeight;
    private int screenWidth;
    private int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    // 0: popup below the anchor, 1: above it, 2 and 3: beside it
    private int anchorPosition;
    /**
     * The anchor's rectangle in window coordinates, from updateAnchorBounds.
     */
    private Rect anchorBounds;
    private int lastMode;
    /**
     * -1 marks the value as not yet computed. The 48 dp margin is converted with the first
     * instance's context and then shared by every later instance.
     */
    private static int defaultMargin = -1;

    private OnDismissListener dismissListener;

    /**
     * contentView must be non-null. If it is null, context stays null and setContentView calls
     * getContext() on the null view.
     */
    protected PopupWindowBase(View contentView, int width, int height,
                              boolean focusable) {

        if (contentView != null) {
            this.context = contentView.getContext();
            this.windowManager = (WindowManager) this.context
                    .getSystemService(Context.WINDOW_SERVICE);
        }

        setContentView(contentView);
        this.setWidth(width);
        this.setHeight(height);
        this.setFocusable(focusable);

        if (defaultMargin == -1) {
            defaultMargin = DensityUtil.dipToPx(context, 48.0f);
        }
    }

    /**
     * Starts at zero size and not focusable, so a subclass must set the size before showing.
     * anchorRect is stored only after the delegated constructor has finished.
     */
    protected PopupWindowBase(View contentView, Rect rect) {
        this(contentView, 0, 0, false);
        anchorRect = rect;
    }

    /**
     * Records the display size, then builds a top-left-anchored window of the width and height
     * fields. The pixel format follows the background's opacity, or is translucent when there is
     * none. The hash-based title gives each popup window a distinct name.
     */
    private WindowManager.LayoutParams createLayoutParams(IBinder windowToken) {

        screenHeight = windowManager.getDefaultDisplay().getHeight();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams p = new WindowManager.LayoutParams(
                screenWidth, screenHeight, 0, 0, windowType,
                WindowManager.LayoutParams.FLAG_FULLSCREEN, 0);

        p.gravity = Gravity.LEFT | Gravity.TOP;
        // Horizontal.
        p.width = this.width;
        leftPosition = 0;
        // Vertical.
        p.height = this.height;
        topPosition = 0;

        if (background != null) {
            p.format = background.getOpacity();
        } else {
            p.format = PixelFormat.TRANSLUCENT;
        }

        // The flag fields are applied over FLAG_FULLSCREEN from the constructor above.
        p.flags = applyFlags(p.flags);
        p.type = windowType;
        // A panel window type needs the token of an existing app window, taken here from the
        // anchor.
        p.token = windowToken;
        // Asks the system to pan the window rather than resize it when the soft keyboard appears.
        p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        p.setTitle("PopupWindow:" + Integer.toHexString(hashCode()));

        return p;
    }

    private void applyAnchorLayout(android.view.WindowManager.LayoutParams p) {
        if (contentView == null || context == null || windowManager == null) {
            throw new IllegalStateException(
                    "You must specify a valid content view by calling "
                            + "setContentView() before attempting to show the popup.");
        }

        // The container and its margins are built only when there is no root. After that, later
        // shows reuse them even if the anchor has moved, until release clears rootView.
        if (rootView == null) {
            container = new PopupLayout(context);
            // Side positions get a full-height container; above and below get one that wraps its
            // content.
            if (getAnchorPosition() != 1 && getAnchorPosition() != 0)
                containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            else
                containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutAnchorMargins(containerParams);
            container.addView(contentView, containerParams);
            rootView = container;
        }
        // dismiss leaves the content GONE, so each show makes it visible again.
        contentView.setVisibility(View.VISIBLE);
    }

    private void layoutAnchorMargins(RelativeLayout.LayoutParams params) {
        Rect rect = new Rect();
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusHeight = rect.top; // status bar height

        // Position 0 pins the content to the top. Without anchorRect, defaultMargin is kept clear
        // below it.
        if (anchorPosition == 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.leftMargin = 0;
            params.topMargin = 0;
            if (anchorRect != null) {
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.bottomMargin = 0;
            } else {
                params.bottomMargin = defaultMargin;
            }

        } else if (anchorPosition == 1) {

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The bottom margin stops the content at the anchor's top edge. For example, window
            // height 1920 and anchor top 1500 give 420.
            params.bottomMargin = height - anchorBounds.top;
            if (anchorRect != null) {
                params.leftMargin = anchorRect.left;
                params.rightMargin = screenWidth - anchorRect.right;
                // Top padding keeps the content from rising above anchorRect.
                container.setPadding(0, anchorRect.top, 0, 0);
            } else {
                container.setPadding(0, defaultMargin, 0, 0);
            }

        } else if (anchorPosition == 2 || anchorPosition == 3) {
            // Side content is capped at 320 dp and centred. For example, a 1080 px screen, a cap
            // of 640 px and an anchorRect 1000 px wide give margins of 220 on each side. A
            // narrower anchorRect aligns the content with its edges. Without anchorRect, no
            // margins are set.
            if (anchorRect != null) {
                int defaultWidth = DensityUtil.dipToPx(context, 320.0f);
                if (anchorRect.width() > defaultWidth) {
                    params.leftMargin = (screenWidth - defaultWidth) / 2;
                    params.rightMargin = (screenWidth - defaultWidth) / 2;
                } else {
                    params.leftMargin = anchorRect.left;
                    params.rightMargin = screenWidth - anchorRect.right;
                }
                params.topMargin = anchorRect.top;

            }
        }

    }

    private void addToWindow(android.view.WindowManager.LayoutParams p) {
        p.packageName = context.getPackageName();
        windowManager.addView(rootView, p); // attach to the window
        showing = true;
    }

    /**
     * First clears every flag this method can set, so the result depends only on the current
     * fields. It then adds one flag per field; e.g. focusable false with the other defaults yields
     * FLAG_NOT_FOCUSABLE alone.
     */
    private int applyFlags(int current) {
        current &= ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        if (clippingEnabled) {
            current |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        }

        // A non-focusable window receives no key events, so PopupLayout only sees the back key
        // when focusable is set.
        if (!focusable) {
            current |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        if (!touchable) {
            current |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }

        // FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE, which PopupLayout.onTouchEvent turns
        // into a dismiss request.
        if (splitTouch) {
            current |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }

        if (!allowOverlap) {
            current |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        if (dimBehind) {
            current |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        return current;
    }

    /**
     * Pivots are fractions of the popup's own size. For example, anchor centerX 540 and width 1080
     * give px 0.5. A width of 0 gives an infinite or NaN pivot, not an exception. Side placements
     * need anchorRect. anchorBounds must already be set: showAtLocation calls this after its own
     * updateAnchorBounds.
     */
    private int prepareAnimations(boolean open) {
        float px = 0f;
        float py = 0f;

        if (anchorPosition == 0) {
            px = (float) anchorBounds.centerX() / width;
            py = 0f;
        } else if (anchorPosition == 1) {
            px = (float) anchorBounds.centerX() / width;
            py = 1f;
        } else if (anchorPosition == 2) {
            px = 0f;
            // The vertical pivot is the anchor's centre as a fraction of anchorRect's height. For
            // example, centerY 600 with anchorRect top 200 and bottom 1000 gives 0.5.
            py = (float) (anchorBounds.centerY() - anchorRect.top)
                    / (anchorRect.bottom - anchorRect.top);
        } else if (anchorPosition == 3) {
            px = 1f;
            py = (float) (anchorBounds.centerY() - anchorRect.top)
                    / (anchorRect.bottom - anchorRect.top);
        }

        // With open false, each animation is built only once, so its pivot stays the one from the
        // first show; passing true rebuilds both.
        if (showAnimation == null || open) {
            showAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, px, Animation.RELATIVE_TO_SELF, py);
            showAnimation.setDuration(800);
            showAnimation.setInterpolator(new OvershootInterpolator(1.1f));
            showAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }
            });
        }

        if (hideAnimation == null || open) {
            hideAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
                    Animation.RELATIVE_TO_SELF, px, Animation.RELATIVE_TO_SELF, py);
            hideAnimation.setDuration(400);
            hideAnimation.setInterpolator(new AccelerateInterpolator());

            // Finishing the hide animation removes the window through dismiss.
            Animation.AnimationListener l = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    PopupWindowBase.this.dismiss();
                }

                public void onAnimationRepeat(Animation animation) {
                    animating = true;
                }

                public void onAnimationStart(Animation animation) {
                    animating = true;
                }
            };

            hideAnimation.setAnimationListener(l);
        }

        return lastMode;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setBackground(Drawable d) {
        this.background = d;
    }

    /**
     * Ignored while showing. context and windowManager are filled only when unset, so a later view
     * keeps the first view's context.
     */
    public void setContentView(View view) {
        if (isShowing()) {
            return;
        }

        this.contentView = view;

        if (context == null) {
            this.context = this.contentView.getContext();
        }

        if (windowManager == null) {
            this.windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
    }

    /**
     * showing is set first, so a nested or repeated call returns early. The gravity, x and y
     * passed here replace the top-left gravity from createLayoutParams.
     */
    public void showAtLocation(View anchor, int gravity, int x, int y) {
        if (isShowing() || contentView == null || animating) {
            return;
        }
        showing = true;

        // Order matters. createLayoutParams records the screen size and updateAnchorBounds records
        // the anchor, which prepareAnimations reads, and applyAnchorLayout reads both.
        layoutParams = createLayoutParams(anchor.getWindowToken());
        updateAnchorBounds(anchor);
        prepareAnimations(false);
        applyAnchorLayout(layoutParams); // create container view and add the content view
        layoutParams.gravity = gravity;
        layoutParams.x = x;
        layoutParams.y = y;
        addToWindow(layoutParams);
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Uses window coordinates. For example, location (100, 300) and size 200×80 give Rect(100,
     * 300, 300, 380). An anchor that has not been laid out yet gives an empty rect.
     */
    public void updateAnchorBounds(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        anchorBounds = new Rect(x, y, x + anchor.getWidth(), y + anchor.getHeight());
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setAnchorPosition(int position) {
        this.anchorPosition = position;
    }

    public void setSplitTouch(boolean splitTouch) {
        this.splitTouch = splitTouch;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * PopupLayout calls this for the back key and for outside touches; a subclass can override it
     * to react differently.
     */
    protected void onDismissRequested() {
        dismiss();
    }

    /**
     * Hides the content even when nothing is showing. showing stays true so reattach can follow.
     * An IllegalArgumentException for a root that is not attached is swallowed, so repeated calls
     * do no harm.
     */
    public void dismiss() {
        animating = false;
        contentView.setVisibility(View.GONE);

        if (isShowing() && rootView != null) {
            try {
                windowManager.removeView(rootView);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Requires an earlier show followed by dismiss. If the root is still attached,
     * WindowManager.addView throws.
     */
    protected void reattach() {
        if (animating) {
            return;
        }

        windowManager.addView(rootView, layoutParams);
        showing = true;
    }

    /**
     * Full teardown. This is the only place showing is cleared, also after a dismiss by the back
     * key or an outside touch. Detaching the content lets the next show wrap it in a new
     * container. The listener fires even when nothing was showing.
     */
    public void release() {
        if (isShowing() && contentView.getVisibility() != View.GONE) {
            dismiss();
        }
        showing = false;

        if (rootView != contentView && rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).removeView(contentView);
        }

        rootView = null;

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public Rect getAnchorBounds() {
        return anchorBounds;
    }

    public int getAnchorPosition() {
        return anchorPosition;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * The window's root view. It routes back-key and touch events to the enclosing popup before
     * normal dispatch.
     */
    public class PopupLayout extends RelativeLayout {

        public PopupLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // A dismiss request is made on the first ACTION_DOWN of the back key and again on an
            // uncanceled ACTION_UP; both events are consumed.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    PopupWindowBase.this.onDismissRequested();
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled()) {
                    PopupWindowBase.this.onDismissRequested();
                    return true;
                }
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // A touch listener that returns true consumes the event before any child sees it.
            if (touchListener != null && touchListener.onTouch(this, ev)) {
                return true;
            }

            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result;
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            // A press outside the content's visible rect asks for dismissal. For example, with
            // content at (0, 400, 1080, 1200), a press at y 200 dismisses.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect r = new Rect();
                contentView.getGlobalVisibleRect(r);
                if (!r.contains(x, y)) {
                    PopupWindowBase.this.onDismissRequested();
                    return true;
                }
                // A press inside the content is consumed, so the container receives the rest of
                // that gesture.
                result = true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                PopupWindowBase.this.onDismissRequested();
                result = true;
            } else {
                result = super.onTouchEvent(event);
            }

            return result;
        }

        @Override
        public void sendAccessibilityEvent(int eventType) {
            // Forwards accessibility events to the content, so they describe the popup's contents
            // rather than the bare container.
            if (contentView != null) {
                contentView.sendAccessibilityEvent(eventType);
            } else {
                super.sendAccessibilityEvent(eventType);
            }
        }
    }
}
