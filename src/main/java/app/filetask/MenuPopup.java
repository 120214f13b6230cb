/*
 * Shows menu items in a transparent full-width window that is added straight to the WindowManager.
 * The window is dismissed by a tap outside the content, by the back key, by the menu key, or by
 * choosing an item. The constructor runs buildLayout, which subclasses may replace: here it builds
 * a bottom-right ScrollableButtonRow when scrollable, and a centred ItemGridPanel otherwise. show
 * hands the items to that content and adds the window; dismiss removes the window and calls
 * onDismissed. The shown flag, set one message-loop turn after showing, gates the menu key.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.DeviceUtils;

import java.util.List;

/**
 * 菜单弹框窗口类
 *
 */
public abstract class MenuPopup {
    /**
     * 弹框对应的布局
     */
    protected LinearLayout container;
    /**
     * 窗口布局参数
     */
    protected WindowManager.LayoutParams layoutParams;
    /**
     * 菜单内容布局 ScrollableButtonRow或ItemGridPanel
     */
    protected MenuContent content;
    protected Context context;
    /**
     * Passed to the content as its second constructor argument. It is already 5 when buildLayout
     * runs, because field initializers run before the constructor body.
     */
    protected int columnCount = 5;
    private boolean shown;
    /**
     * 是否使用可滚动的按钮列表
     */
    private boolean scrollable;
    private Handler handler;
    private android.view.WindowManager windowManager;

    public MenuPopup(Context context, boolean scrollable) {
        this.context = context;
        this.scrollable = scrollable;
        shown = false;
        windowManager = (android.view.WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler();

        // buildLayout runs inside this constructor, so a subclass override runs before the
        // subclass's own fields are initialized.
        buildLayout();
    }

    private void showWindow() {
        try {
            // A failed add, such as adding a window that is already present, is only printed, and
            // the container is made visible regardless.
            windowManager.addView(container, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        container.setVisibility(View.VISIBLE);
        if (content instanceof ScrollableButtonRow) {
            ScrollableButtonRow buttonRow = (ScrollableButtonRow) content;
            buttonRow.resetScroll();
        }

        // Because this is posted, shown turns true only on the next pass of the message loop. A
        // menu key-down handled before then is not consumed and does not dismiss.
        handler.post(new Runnable() {

            @Override
            public void run() {
                shown = true;
                if (content instanceof ScrollableButtonRow) {
                    ScrollableButtonRow buttonRow = (ScrollableButtonRow) content;
                    buttonRow.onReset();
                }
            }
        });
    }

    public abstract void onDismissed();

    public void show(List<ListMenuItem> items) {
        content.setItems(items);
        showWindow();
    }

    protected boolean handleKey(KeyEvent event) {
        // Back is consumed on both down and up but dismisses only on up. Menu dismisses on down
        // only while shown, and its up event falls through to normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Dismissal is posted, so it runs after the current key dispatch returns rather
                // than during it.
                handler.post(dismissTask);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && shown) {
                handler.post(dismissTask);
                return true;
            }
        }
        return false;
    }

    protected void buildLayout() {
        container = new LinearLayout(context) {

            /**
             * 增加点击回退键和菜单键的处理事件
             */
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (!handleKey(event)) {
                    return super.dispatchKeyEvent(event);
                }
                return true;
            }

        };
        Rect vRect = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(vRect);
        int statusHeight = vRect.top;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = DeviceUtils.getScreenHeight(context) - statusHeight;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.y = statusHeight;
        container.setVisibility(View.GONE);
        container.setBackgroundDrawable(null);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

        if (scrollable) {
            content = new ScrollableButtonRow(context, columnCount) {
                @Override
                public void onItemSelected(int rank, ListMenuItem item) {
                    dismiss();
                }
            };
            container.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            if (context instanceof ContentRectProvider) {
                Rect rect = ((ContentRectProvider) context).getContentRect();
                if (rect != null) {
                    // For example, a 1200 px content rect with a 96 px button_height gives a 1104
                    // px row. A rect.top of 200 under a 72 px frame top gives a 128 px top margin.
                    params.height = rect.height()
                        - context.getResources()
                        .getDimensionPixelSize(R.dimen.button_height);
                    params.topMargin = rect.top - statusHeight;
                    params.bottomMargin = context.getResources().getDimensionPixelSize(
                            R.dimen.button_height_extra);
                    params.rightMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.bar_switch_width);
                }
            }

            container.addView(content.getView(), params);
        } else {
            // The grid panel takes the full window height and is centred in it.
            params.height = layoutParams.height;
            content = new ItemGridPanel(context, columnCount) {
                @Override
                public void onItemClick(int rank, ListMenuItem item) {
                    dismiss();
                }
            };
            container.setGravity(Gravity.CENTER);
            container.addView(content.getView(), params);
        }
    }

    public boolean isShowing() {
        return shown;
    }

    public void dismiss() {
        // Removal failures are ignored, so dismiss also works on a popup that was never added.
        // shown is cleared and onDismissed runs on every call.
        if (container != null) {
            container.setVisibility(View.GONE);
            try {
                windowManager.removeView(container);
            } catch (Exception e) {
            }
            shown = false;
            onDismissed();
        }
    }

    private Runnable dismissTask = new Runnable() {

        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * Implemented by the view that lists the items: setItems fills it, and getView returns what
     * goes into the container.
     */
    public interface MenuContent {
        void setItems(List<ListMenuItem> items);

        View getView();
    }
}
