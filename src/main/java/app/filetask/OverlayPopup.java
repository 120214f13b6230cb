/*
 * Shows a caller-supplied view in a transparent full-screen window added to the WindowManager. It
 * fades the view in and removes the window on an outside tap, the back key or the menu key.
 * setContent must run before show, because show animates the content view. visible turns true only
 * when the fade-in ends. An optional ScrollableMenu callback is reset before each show and told
 * when the fade ends, and a DismissListener hears each dismissal.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

/**
 * 窗口弹出类
 *
 */
public class OverlayPopup {
    /**
     * Set by setContent; show reads it, so it must not be null when show is called.
     */
    View content;
    /**
     * 是否对齐结束
     */
    private boolean alignEnd;
    /**
     * 是否可见
     */
    private boolean visible;
    /**
     * 布局样式参数
     */
    protected WindowManager.LayoutParams layoutParams;
    /**
     * 弹出内容的布局容器
     */
    private LinearLayout container;
    private Context context;
    private DismissListener dismissListener;
    private ScrollableMenu callback;
    Animation fadeIn;
    private boolean fillHeight;
    private WindowManager windowManager;

    public OverlayPopup(Context context, boolean alignEnd, boolean fillHeight) {
        this.context = context;
        this.alignEnd = alignEnd;
        this.fillHeight = fillHeight;
        visible = false;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        initViews();
    }

    protected void initViews() {
        container = new LinearLayout(context) {

            /**
             * 增加点击回退键和菜单键的处理事件
             */
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Back and menu are always consumed. Back dismisses on every event of the key,
                // down and up alike, while menu dismisses only once the fade-in has finished.
                // Other keys get normal dispatch.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    if (visible) {
                        dismiss();
                        return true;
                    }
                } else {
                    return super.dispatchKeyEvent(event);
                }
                return true;
            }

        };
        // Both dimensions fill the screen with no offset; the margins set in setContent place the
        // view inside it.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        container.setVisibility(View.GONE);
        container.setBackgroundDrawable(null);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 设置按钮布局
     * @param view 要显示的内容视图
     */
    public void setContent(View view) {
        content = view;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        // End-aligned content goes to the top-right and, when the context supplies a content rect,
        // is lined up with that rect.
        if (alignEnd) {
            container.setGravity(Gravity.RIGHT | Gravity.TOP);
            if (context instanceof ContentRectProvider) {
                Rect rect = ((ContentRectProvider)context).getContentRect();
                if (rect != null) {
                    int y = 0;
                    Rect vRect = new Rect();
                    ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(vRect);
                    y = vRect.top;
                    if (!fillHeight) {
                        params.height = rect.height();
                    }
                    // The margin subtracts the visible frame's top; for example, a rect at 200
                    // with a 72 px frame top gives a 128 px margin. Without fillHeight, the view
                    // is exactly as tall as the rect.
                    params.topMargin = rect.top - y;
                }
            }
        } else {
            container.setGravity(Gravity.CENTER);
        }
        // Clearing first means a later setContent replaces the view instead of stacking a second
        // one.
        container.removeAllViews();
        container.addView(view, params);
    }

    public void setCallback(ScrollableMenu callback) {
        this.callback = callback;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public boolean isShown() {
        return visible;
    }

    /**
     * 显示按钮布局
     */
    public void show() {
        try {
            // The reset and the add share one try block, so a failed add, such as re-adding a
            // shown window, is silently ignored and the fade still runs.
            if (callback != null) {
                callback.reset();
            }
            windowManager.addView(container, layoutParams);
        } catch (Exception e) {
        }
        // Built once and reused on later shows: alpha goes from 0.1 to 1 over 250 ms with
        // deceleration.
        if (fadeIn == null) {
            fadeIn = new AlphaAnimation(0.1f, 1f);
            fadeIn.setDuration(250);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only from this point does the popup count as visible, so a menu key during
                    // the fade leaves it open.
                    visible = true;
                    if (callback != null) {
                        callback.updateScrollState(animation);
                    }
                }
            });
        }
        fadeIn.start();
        content.setAnimation(fadeIn);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * 消失按钮布局
     */
    public void dismiss() {
        // Removal errors are ignored. visible is cleared and the listener is notified on every
        // call, even when the window was never added.
        if (container != null) {
            container.setVisibility(View.GONE);
            try {
                windowManager.removeView(container);
            } catch (Exception e) {
            }
            visible = false;
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    /**
     * 窗口消失事件接口
     */
    public interface DismissListener {
        public void onDismiss();
    }
}
