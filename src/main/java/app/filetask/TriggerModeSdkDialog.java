/*
 * Trigger-mode chooser shown as a system overlay window, with three clickable text views standing
 * in for options. On creation it selects the view for the saved mode. A click selects one view,
 * saves the mode, and resets the float helper alpha and guide flag as needed. For float-helper
 * modes it then reloads the swipe UI, and finally reports the mode. show and dismiss also keep a
 * static shown flag in step.
 */
package app.filetask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;
import com.pelvorix.android.ui.dialog.BaseDialog;

/**
 * Overlay version of the trigger dialog using selectable TextViews instead of a RadioGroup. It is
 * registered with SwipeApp only while showing.
 */
public class TriggerModeSdkDialog extends BaseDialog implements View.OnClickListener, com.dianxinos.lazyswipe.SwipeApp.ManagedDialog {
    /**
     * Static, so it is shared by all instances: show sets it and dismiss clears it.
     */
    private static boolean shown = false;
    private Context context;
    private TextView floatHelperAndBottomView;
    private OnCheckedChangeListener checkedListener;
    private TextView bottomOnlyView;
    private DialogInterface.OnDismissListener dismissListener;
    private TextView floatHelperView;

    public TriggerModeSdkDialog(Context context) {
        super(context, R.style.AppLockDialogStyle);
        setContentView(R.layout.duswipe_trigger_mode_dialog_for_sdk);
        this.context = context;
        initViews(context);
        updateSelection(AppSettings.getInstance().getTriggerMode());
    }

    /**
     * Selects the view for the mode without clearing the others. Unknown modes select the
     * bottom-only view.
     */
    private void updateSelection(int mode) {
        TextView view;
        switch (mode) {
            case 0:
                view = this.bottomOnlyView;
                break;
            case 1:
                view = this.floatHelperView;
                break;
            case 2:
                view = this.floatHelperAndBottomView;
                break;
            default:
                view = this.bottomOnlyView;
                break;
        }
        view.setSelected(true);
    }

    private void initViews(Context context) {
        this.bottomOnlyView = ((TextView) findViewById(R.id.trigger_from_bottom_only_radio));
        this.floatHelperView = ((TextView) findViewById(R.id.float_helper_only_radio));
        this.floatHelperAndBottomView = ((TextView) findViewById(R.id.float_helper_and_trigger_from_bottom_radio));
        this.bottomOnlyView.setOnClickListener(this);
        this.floatHelperView.setOnClickListener(this);
        this.floatHelperAndBottomView.setOnClickListener(this);
        if (AppSettings.getInstance().shouldShowTriggerModeGuide()) {
            SpannableStringBuilder label = new SpannableStringBuilder(context.getString(R.string.duswipe_trigger_mode_float_helper_and_trigger_from_corner));
            // Three spaces here, with the span covering only the last one, leaves a two-space gap
            // before the icon.
            label.append("   ");
            IconSpan guideSpan = new IconSpan(context, R.drawable.duswipe_trigger_mode_guide_new);
            int length = label.length();
            label.setSpan(guideSpan, length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.floatHelperAndBottomView.setText(label);
        }
        // overlay window type: application overlay from API 26, phone window before
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
        // Touching outside cancels the dialog. On Android a cancel ends in dismiss(), so the
        // overridden cleanup below still runs.
        setCanceledOnTouchOutside(true);
    }

    public static boolean isTriggerDialogShown() {
        return shown;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    /**
     * Losing focus while visible closes the dialog through dismiss(), which does not call the
     * dismiss listener.
     */
    public void dismissIfUnfocused(boolean hasFocus) {
        if ((!hasFocus) && (isShowing())) {
            dismiss();
        }
    }

    /**
     * A silent dismissal skips the listener. Otherwise the listener is called after the window is
     * gone, with this dialog as its argument.
     */
    public void dismiss(boolean silent) {
        dismiss();
        if ((!silent) && (this.dismissListener != null)) {
            this.dismissListener.onDismiss(this);
        }
    }

    public void dismiss() {
        // Every dismissal path comes through here, so the static flag is always cleared and the
        // dialog unregistered.
        super.dismiss();
        shown = false;
        com.dianxinos.lazyswipe.SwipeApp.getInstance().unregisterDialog(this);
    }

    /**
     * Selection is set on all three views so that exactly one shows as chosen.
     */
    public void onClick(View view) {
        int mode;
        if (this.bottomOnlyView == view) {
            this.bottomOnlyView.setSelected(true);
            this.floatHelperView.setSelected(false);
            this.floatHelperAndBottomView.setSelected(false);
            mode = 0;
        } else if (this.floatHelperView == view) {
            this.bottomOnlyView.setSelected(false);
            this.floatHelperView.setSelected(true);
            this.floatHelperAndBottomView.setSelected(false);
            AppSettings.getInstance().setFloatHelperAlpha(255);
            mode = 1;
        } else if (this.floatHelperAndBottomView == view) {
            this.bottomOnlyView.setSelected(false);
            this.floatHelperView.setSelected(false);
            this.floatHelperAndBottomView.setSelected(true);
            AppSettings.getInstance().setFloatHelperAlpha(255);
            AppSettings.getInstance().setShowTriggerModeGuide(false);
            mode = 2;
        } else {
            mode = -1;
        }
        if (-1 != mode) {
            AppSettings.getInstance().setTriggerMode(mode);
            // Only float-helper modes reload the UI controller and refresh the app; bottom-only
            // just saves the mode.
            if ((mode == 1) || (mode == 2)) {
                com.dianxinos.lazyswipe.ui.SwipeUiController.getInstance(this.context).reload();
                com.dianxinos.lazyswipe.SwipeApp.getInstance().refresh();
            }
            if (this.checkedListener != null) {
                // The listener receives null for the group, since no RadioGroup exists here, along
                // with the mode number.
                this.checkedListener.onCheckedChanged(null, mode);
            }
        }
    }

    public void show() {
        // The flag and registration are set only after super.show() returns.
        super.show();
        shown = true;
        com.dianxinos.lazyswipe.SwipeApp.getInstance().registerDialog(this);
    }
}
