/*
 * Abstract popup with a title and an optional pointer arrow, built from an inflated layout that
 * becomes the base class's content view. The constructor sizes the window to the full screen,
 * hides all four arrows, records the anchor's bounds, shows and places the arrow for the anchor
 * position, and finally calls the subclass's buildContent. open shows the popup the first time it
 * is called. Once a dismiss has hidden the body, the next open makes it visible and reattaches the
 * same window.
 */
package com.pelvorix.android.widget;

import com.pelvorix.android.pop.R;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.filetask.DensityUtil;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.theme.ThemeManager;

public abstract class TitledPopupWindow extends PopupWindowBase {
    protected Context context;
    protected ThemeManager theme;
    private View bodyView;
    private ImageView arrowTop;
    private ImageView arrowBottom;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private View anchorView;
    private String title;
    private boolean showArrow = true;
    private int arrowPadding;
    private int arrowHalfWidth;
    private int screenWidth;
    private int screenHeight;

    public TitledPopupWindow(Context context, View anchorView, String title, int position, Rect rect,
                             boolean showArrow) {
        // anchorView serves as the base's content view only until initViews swaps in bodyView. The
        // base keeps the anchor's context and window manager.
        super(anchorView, rect);
        this.context = context;
        this.anchorView = anchorView;
        this.title = title;
        this.showArrow = showArrow;
        // The position must be set before initViews, because positionArrow reads it and so do the
        // margins built at show time.
        this.setAnchorPosition(position);
        this.initViews();
    }

    private void initViews() {
        theme = ThemeManager.getInstance();

        bodyView = InflaterProvider.getInflater(context).inflate(R.layout.titled_popup_window, null);

        Drawable shadowTop = theme.getDrawable(R.drawable.popup_shadow_top);

        setContentView(bodyView);
        setBackground(context.getResources().getDrawable(R.drawable.dialog_window_bg));

        // Half the shadow drawable's width serves as both the arrow's edge padding and its clamp
        // margin, e.g. 12 px for a 24 px drawable.
        arrowHalfWidth = shadowTop.getIntrinsicWidth() / 2;
        arrowPadding = arrowHalfWidth;

        this.setTitle(title);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        windowManager.getDefaultDisplay().getHeight();

        int phoneWidth = screenWidth;

        setOffset(-1, -1);
        // A full-screen window; prepareAnimations divides the anchor's centerX by this width to
        // get the horizontal pivot.
        setWidth(phoneWidth);
        setHeight(screenHeight);

        arrowLeft = (ImageView) bodyView.findViewById(R.id.popup_arrow_left);
        arrowLeft.setVisibility(View.GONE);
        arrowTop = (ImageView) bodyView.findViewById(R.id.popup_arrow_top);
        arrowTop.setVisibility(View.GONE);
        arrowRight = (ImageView) bodyView.findViewById(R.id.popup_arrow_right);
        arrowRight.setVisibility(View.GONE);
        arrowBottom = (ImageView) bodyView.findViewById(R.id.popup_arrow_bottom);
        arrowBottom.setVisibility(View.GONE);

        // Focusable so the popup window receives the back key.
        setFocusable(true);
        setTouchable(true);
        setSplitTouch(false);

        // Bounds are taken at construction time for arrow placement; showAtLocation records them
        // again when the popup is shown.
        updateAnchorBounds(anchorView);
        positionArrow();
        // This runs during the base constructor chain, before the subclass constructor body, so
        // subclass fields have not been initialised yet when buildContent is called.
        buildContent();
    }

    private void updateTitle() {
        TextView titleView = (TextView) bodyView.findViewById(R.id.popup_title);
        // A null or empty title leaves the layout's own text in place.
        if (title != null && !title.equals("")) {
            titleView.setText(title);
        }

    }

    private void showAtAnchor(int centerY) {
        Rect bounds = getAnchorBounds();

        // Without recorded bounds the popup is not shown.
        if (bounds == null) {
            return;
        }

        super.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
    }

    private void positionArrow() {
        if (!showArrow) {
            return;
        }

        // x is clamped to [arrowPadding, screenWidth - arrowHalfWidth - w]. For example, half 12,
        // w 24 and screen 1080: centerX 10 gives -2, raised to 12, and centerX 1075 gives 1063,
        // lowered to 1044.
        if (getAnchorPosition() == 0) {
            arrowLeft.setVisibility(View.VISIBLE);
            int w = arrowLeft.getDrawable().getIntrinsicWidth();
            int x = getAnchorBounds().centerX() - w / 2;

            if (x < arrowPadding) {
                x = arrowPadding;
            } else if (x > screenWidth - arrowHalfWidth - w) {
                x = screenWidth - arrowHalfWidth - w;
            }
            LinearLayout topSpace = (LinearLayout) bodyView.findViewById(R.id.popup_top_space);
            topSpace.getLayoutParams().width = x;
        } else if (getAnchorPosition() == 1) {
            arrowTop.setVisibility(View.VISIBLE);
            int w = arrowTop.getDrawable().getIntrinsicWidth();
            int x = getAnchorBounds().centerX() - w / 2;

            if (x < arrowPadding) {
                x = arrowPadding;
            } else if (x > screenWidth - arrowHalfWidth - w) {
                x = screenWidth - arrowHalfWidth - w;
            }

            LinearLayout bottomSpace = (LinearLayout) bodyView.findViewById(R.id.popup_bottom_space);
            bottomSpace.getLayoutParams().width = x;
        } else if (getAnchorPosition() == 2) {
            arrowRight.setVisibility(View.VISIBLE);
            int h = arrowRight.getDrawable().getIntrinsicHeight();
            // Side arrows need anchorRect. The offset is measured from anchorRect's top, less a 54
            // dp header. For example, centerY 600, h 30, anchorRect.top 200 and a 108 px header
            // give 277. The result is clamped to between 0 and anchorRect.height() -
            // arrowHalfWidth - h.
            int y = getAnchorBounds().centerY() - h / 2 - anchorRect.top - DensityUtil.dipToPx(context, 54.0f);
            if (y < 0) {
                y = 0;
            } else if (y > anchorRect.height() - arrowHalfWidth - h) {
                y = anchorRect.height() - arrowHalfWidth - h;
            }

            ViewGroup.MarginLayoutParams p3 = (ViewGroup.MarginLayoutParams) arrowRight.getLayoutParams();
            p3.topMargin = y;
        } else if (getAnchorPosition() == 3) {
            arrowBottom.setVisibility(View.VISIBLE);
            int h = arrowBottom.getDrawable().getIntrinsicHeight();
            int y = getAnchorBounds().centerY() - h / 2 - anchorRect.top - DensityUtil.dipToPx(context, 54.0f);

            if (y < 0) {
                y = 0;
            } else if (y > anchorRect.height() - arrowHalfWidth - h) {
                y = anchorRect.height() - arrowHalfWidth - h;
            }
            ViewGroup.MarginLayoutParams p4 = (ViewGroup.MarginLayoutParams) arrowBottom.getLayoutParams();
            p4.topMargin = y;
        }
    }

    /**
     * Any earlier body content is removed before the new view is added.
     */
    protected void setBodyView(View view, FrameLayout.LayoutParams layoutParams) {
        FrameLayout body = (FrameLayout) bodyView.findViewById(R.id.popup_body);
        body.removeAllViews();
        body.addView(view, layoutParams);
    }

    protected void setTitle(String title) {
        this.title = title;
        updateTitle();
    }

    protected abstract void buildContent();

    /**
     * If the popup is showing and its body is visible, this does nothing. Before the first show it
     * uses the bounds recorded at construction.
     */
    public void open() {
        if (!isShowing()) {
            showAtAnchor(getAnchorBounds().centerY());
        } else if (bodyView.getVisibility() == View.GONE) {
            bodyView.setVisibility(View.VISIBLE);
            reattach();
        }
    }

    protected RelativeLayout getBodyLayout() {
        return (RelativeLayout) bodyView.findViewById(R.id.popup_body_layout);
    }
}
