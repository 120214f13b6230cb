/*
 * Shows a half-transparent black guide overlay added straight to the activity's window, moved
 * forward one step per tap or back press. The constructor builds the root layout, which catches
 * both inputs, and inflates one of two content layouts with its two gesture hint views hidden.
 * show() puts a centered message into the root and adds the root to the window. Each nextStep()
 * call then swaps the message for the content, shows the first and then the second hint, and
 * finally calls dismiss(). dismiss() removes the window and calls the dismiss listener.
 */
package com.pelvorix.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.filetask.DensityUtil;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.theme.ThemeManager;

public class GuideOverlay {
    private Context context;
    private WindowManager windowManager;
    private View contentView;
    private LinearLayout rootLayout;
    private WindowManager.LayoutParams layoutParams;
    private TextView messageView;
    private int step = 0;
    private View firstHintView;
    private View secondHintView;

    private boolean showing;

    private PopupWindow.OnDismissListener dismissListener;

    public GuideOverlay(Context context, boolean fullscreen, boolean haveHint, boolean haveOkButton) {
        this.context = context;
        // The context must be an Activity; any other context throws ClassCastException here.
        windowManager = ((Activity) context).getWindowManager();

        rootLayout = new LinearLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Only the key-down half of a back press advances, so one press moves one step;
                // every other key event returns false and is left unhandled.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    nextStep();
                    return true;
                }

                return false;
            }
        };
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextStep();
            }
        });

        LayoutInflater inflater = InflaterProvider.from(context);

        int resId = R.layout.aiyou_guide_content;
        // The transparent variant is used only when both flags are false; for example
        // fullscreen=true with haveHint=false still gets the normal layout.
        if (!fullscreen && !haveHint)
            resId = R.layout.aiyou_guide_content_transparent;
        contentView = inflater.inflate(resId, null);
        // The null checks let a layout without these ids pass silently.
        if (haveHint) {
            View view = contentView.findViewById(R.id.remember_icon);
            if (view != null)
                view.setVisibility(View.VISIBLE);
            view = contentView.findViewById(R.id.remember_text);
            if (view != null)
                view.setVisibility(View.VISIBLE);
        }

        // An alpha of 128 out of 255 gives a black dim at about half opacity behind the content.
        rootLayout.setBackgroundColor(Color.argb(128, 0, 0, 0));
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A translucent pixel format lets the half-transparent background show the activity
        // beneath it.
        layoutParams.format = PixelFormat.TRANSPARENT;


        // The hints start INVISIBLE, not GONE, so they keep their space and the layout does not
        // shift when nextStep reveals them.
        firstHintView = contentView.findViewById(R.id.gesture_left_view);
        if (firstHintView != null)
            firstHintView.setVisibility(View.INVISIBLE);
        secondHintView = contentView.findViewById(R.id.gesture_right_view);
        if (secondHintView != null)
            secondHintView.setVisibility(View.INVISIBLE);

        if (!haveOkButton) {
            View divide = contentView.findViewById(R.id.lo_guide_divide);
            divide.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A new message view is added on each show() and is cleared only by removeAllViews in the
     * first nextStep call.
     */
    private void addMessageView() {
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setText(R.string.aiyou_second_floating_message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        int padding = DensityUtil.dipToPx(context, 30);
        messageView.setPadding(padding, padding, padding, padding);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(messageView, params);
    }

    public boolean isShowing() {
        return showing;
    }

    // Each tap or back press advances the guide: content, first hint, second hint, then dismiss
    public void nextStep() {
        // Trace: step 0 shows the content and the first hint, then becomes 1; step 1 shows the
        // second hint, then becomes 2; step 2 dismisses, then becomes 3.
        switch (step) {
            case 0:
                rootLayout.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rootLayout.addView(contentView, params);

                if (firstHintView != null) {
                    firstHintView.setVisibility(View.VISIBLE);
                }
                // When the theme skips the second hint, this extra increment takes step from 0 to
                // 2, so the next tap dismisses at once.
                if (ThemeManager.getInstance().shouldSkipSecondHint()) {
                    step++;
                }
                break;
            case 1:
                if (secondHintView != null) {
                    secondHintView.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                dismiss();
                break;
            // Calls made after dismissal land here and only bump the counter by two, so extra taps
            // do nothing visible.
            default:
                step++;
        }

        step++;
    }

    public void show() {
        // Any failure to add the window is swallowed and leaves showing false.
        try {
            addMessageView();
            windowManager.addView(rootLayout, layoutParams);
            showing = true;
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        try {
            windowManager.removeView(rootLayout);
            showing = false;
        } catch (Exception e) {
        }

        // The listener runs even when removeView threw, so the callback fires whether or not the
        // overlay was actually attached.
        if (dismissListener != null) {
            try {
                dismissListener.onDismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
