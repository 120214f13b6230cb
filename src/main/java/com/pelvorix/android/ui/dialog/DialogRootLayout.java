/*
 * Lays out a dialog as a vertical stack: title with the header drawn over it, message, content
 * panel and button panel. onMeasure caps the width at maxWidth and gives fixed heights to the
 * title and the button panel, then hands what is left, as an upper bound, first to the message and
 * then to the content. The layout then shrinks to the height it used. The child views are found in
 * onFinishInflate, so the layout must come from XML holding the expected ids.
 */
package com.pelvorix.android.ui.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

public class DialogRootLayout extends ViewGroup {
    private View titleView;
    private View headerView;
    private View buttonPanel;
    /**
     * Neutral, positive and negative buttons, used only to decide whether the button panel gets
     * any height.
     */
    private final Button[] buttons = new Button[3];
    private View contentPanel;
    private View messageView;

    private int buttonPanelHeight;
    private int titleHeight;
    private int contentPaddingTop;
    /**
     * Replaced in init by the shorter screen side; setMaxWidth can override it before the next
     * measure.
     */
    private int maxWidth = -1;

    public DialogRootLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DialogRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DialogRootLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DialogRootLayout(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        titleHeight = getResources().getDimensionPixelOffset(R.dimen.dialog_title_height);
        buttonPanelHeight =
                getResources().getDimensionPixelOffset(R.dimen.dialog_button_panel_height);
        contentPaddingTop =
                getResources().getDimensionPixelOffset(R.dimen.dialog_content_padding_top);

        // The dialog is never wider than the shorter screen side
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        maxWidth = Math.min(dm.widthPixels, dm.heightPixels);
        setWillNotDraw(false);
    }

    /**
     * Null or GONE views count as absent. A TextView, including each Button, also counts as absent
     * when its text is blank. Other views, such as the content panel, count as present whenever
     * they are not GONE, even when INVISIBLE.
     */
    private static boolean isVisibleWithText(View view) {
        if (view == null || view.getVisibility() == GONE) {
            return false;
        }
        if (view instanceof TextView) {
            String textString = ((TextView) view).getText().toString();
            if (textString.trim().length() <= 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        titleView = findViewById(R.id.title_container);
        headerView = findViewById(R.id.header);
        buttonPanel = findViewById(R.id.button_panel);
        buttons[0] = (Button) findViewById(R.id.buttonNeutral);
        buttons[1] = (Button) findViewById(R.id.buttonPositive);
        buttons[2] = (Button) findViewById(R.id.buttonNegative);
        messageView = findViewById(android.R.id.message);
        contentPanel = findViewById(R.id.contentPanel);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed from the top in the same order onMeasure hands out height: title,
        // message, content, buttons.
        int y = 0;
        // From here r holds the width, since children are placed relative to this view.
        r -= l;

        // Title
        if (isVisibleWithText(titleView)) {
            int h = titleView.getMeasuredHeight();
            titleView.layout(0, y, r, y + h);
            // The header gets exactly the title's bounds, so the two overlap.
            headerView.layout(0, y, r, y + h);
            y += h;
        }

        if (isVisibleWithText(messageView)) {
            int h = messageView.getMeasuredHeight();
            messageView.layout(0, y, r, y + h);
            y += h;
        }

        if (isVisibleWithText(contentPanel)) {
            int h = contentPanel.getMeasuredHeight();
            contentPanel.layout(0, y, r, y + h);
            y += h;
        }

        boolean hasButton = false;
        for (Button button : buttons) {
            if (button != null && isVisibleWithText(button)) {
                hasButton = true;
                break;
            }
        }

        // The button panel is always laid out, with zero height when no button shows text.
        int h = hasButton ? buttonPanel.getMeasuredHeight() : 0;
        buttonPanel.layout(0, y, r, y + h);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 1200 px width spec on a 1080x1920 screen gives maxWidth 1080, so the width
        // becomes exactly 1080.
        int w = MeasureSpec.getSize(widthMeasureSpec);

        if (w > maxWidth) {
            w = maxWidth;
        }

        int h = MeasureSpec.getSize(heightMeasureSpec);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);

        boolean hasTitle = isVisibleWithText(titleView);
        if (hasTitle) {
            int titleHeightSpec = MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY);
            titleView.measure(widthMeasureSpec, titleHeightSpec);
            headerView.measure(widthMeasureSpec, titleHeightSpec);
            // The title and the buttons are reserved first, so the message and the content only
            // share what remains.
            h -= titleHeight;
        }

        boolean hasButton = false;
        for (Button button : buttons) {
            if (button != null && isVisibleWithText(button)) {
                hasButton = true;
                break;
            }
        }

        if (hasButton) {
            int buttonPanelHeightSpec =
                    MeasureSpec.makeMeasureSpec(buttonPanelHeight, MeasureSpec.EXACTLY);
            buttonPanel.measure(widthMeasureSpec, buttonPanelHeightSpec);
            h -= buttonPanelHeight;
        }

        if (isVisibleWithText(messageView)) {
            // Example: a 1000 px limit, a 100 px title and a 120 px button panel leave 780 for the
            // message. A 300 px message leaves 480 for the content, and 200 px of content leaves
            // 280 unused, so the measured height is 720.
            int messageHeightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
            messageView.measure(widthMeasureSpec, messageHeightSpec);
            h -= messageView.getMeasuredHeight();

            // Clamped so that the content panel gets a zero AT_MOST limit rather than a negative
            // size.
            if (h < 0) {
                h = 0;
            }
        }

        if (isVisibleWithText(contentPanel)) {
            if (hasTitle) {
                // The top padding is only set when a title is shown.
                contentPanel.setPadding(0, contentPaddingTop, 0, 0);
            }

            int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
            contentPanel.measure(widthMeasureSpec, heightSpec);
            h -= contentPanel.getMeasuredHeight();

            if (h < 0) {
                h = 0;
            }
        }

        // Shrink to the space actually used by the children
        setMeasuredDimension(w, MeasureSpec.getSize(heightMeasureSpec) - h);
    }

    /**
     * Takes effect on the next measure pass.
     */
    public void setMaxWidth(int width) {
        maxWidth = width;
    }
}
