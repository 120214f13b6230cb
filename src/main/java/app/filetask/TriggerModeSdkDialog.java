package app.filetask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;
import com.pelvorix.android.ui.dialog.BaseDialog;

/**
 * Overlay version of the trigger dialog using selectable TextViews instead of a RadioGroup. It is
 * registered with a.a() only while showing.
 */
public class TriggerModeSdkDialog extends BaseDialog implements View.OnClickListener, com.dianxinos.lazyswipe.SwipeApp.ManagedDialog {
    /**
     * Static, so it is shared by all instances. show() sets it and dismiss() clears it.
     */
    private static boolean shown = false;
    private Context context;
    private TextView floatHelperAndBottomView;
    private OnCheckedChangeListener checkedListener;
    private TextView bottomOnlyView;
    private DialogInterface.OnDismissListener dismissListener;
    private TextView floatHelperView;

    public TriggerModeSdkDialog(Context paramContext) {
        super(paramContext, R.style.AppLockDialogStyle);
        setContentView(R.layout.duswipe_trigger_mode_dialog_for_sdk);
        this.context = paramContext;
        initViews(paramContext);
        updateSelection(AppSettings.getInstance().getTriggerMode());
    }

    /**
     * Only marks the stored mode's view and never clears the others, so it relies on running once
     * from the constructor. Unknown modes select bottom only.
     */
    private void updateSelection(int paramInt) {
        TextView localTextView;
        switch (paramInt) {
            case 0:
                localTextView = this.bottomOnlyView;
                break;
            case 1:
                localTextView = this.floatHelperView;
                break;
            case 2:
                localTextView = this.floatHelperAndBottomView;
                break;
            default:
                localTextView = this.bottomOnlyView;
                break;
        }
        localTextView.setSelected(true);
    }

    private void initViews(Context paramContext) {
        this.bottomOnlyView = ((TextView) findViewById(R.id.trigger_from_bottom_only_radio));
        this.floatHelperView = ((TextView) findViewById(R.id.float_helper_only_radio));
        this.floatHelperAndBottomView = ((TextView) findViewById(R.id.float_helper_and_trigger_from_bottom_radio));
        this.bottomOnlyView.setOnClickListener(this);
        this.floatHelperView.setOnClickListener(this);
        this.floatHelperAndBottomView.setOnClickListener(this);
        if (AppSettings.getInstance().shouldShowTriggerModeGuide()) {
            SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder(paramContext.getString(R.string.duswipe_trigger_mode_float_helper_and_trigger_from_corner));
            // Three spaces here; the icon span replaces only the last one.
            localSpannableStringBuilder.append("   ");
            IconSpan guideSpan = new IconSpan(paramContext, R.drawable.duswipe_trigger_mode_guide_new);
            int i = localSpannableStringBuilder.length();
            localSpannableStringBuilder.setSpan(guideSpan, i - 1, i, 33);
            this.floatHelperAndBottomView.setText(localSpannableStringBuilder);
        }
        // overlay window type: application overlay from API 26, phone window before
        if (Build.VERSION.SDK_INT >= 26) {
            // The window type must be set before show(), which is why this runs from the
            // constructor.
            getWindow().setType(2038);
        } else {
            getWindow().setType(2002);
        }
        // An outside touch cancels the dialog, which runs the overridden dismiss(), so the static
        // flag and the registration are cleared then too.
        setCanceledOnTouchOutside(true);
    }

    public static boolean isTriggerDialogShown() {
        return shown;
    }

    public void setDismissListener(DialogInterface.OnDismissListener paramOnDismissListener) {
        this.dismissListener = paramOnDismissListener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener paramOnCheckedChangeListener) {
        this.checkedListener = paramOnCheckedChangeListener;
    }

    /**
     * Only a false argument closes the dialog, and only if it is showing.
     */
    public void dismissIfUnfocused(boolean paramBoolean) {
        if ((!paramBoolean) && (isShowing())) {
            dismiss();
        }
    }

    /**
     * Always dismisses. dismissListener is called only here, when the argument is false, and never
     * from dismiss() itself.
     */
    public void b(boolean paramBoolean) {
        dismiss();
        if ((!paramBoolean) && (this.dismissListener != null)) {
            this.dismissListener.onDismiss(this);
        }
    }

    /**
     * Pairs with show(): clears the flag and unregisters after the window is gone.
     */
    public void dismiss() {
        super.dismiss();
        shown = false;
        com.dianxinos.lazyswipe.SwipeApp.getInstance().unregisterDialog(this);
    }

    /**
     * After a click exactly one of the three views is selected. Modes 1 and 2 reset the helper
     * alpha, and mode 2 also clears the guide flag.
     */
    public void onClick(View paramView) {
        int j;
        if (this.bottomOnlyView == paramView) {
            this.bottomOnlyView.setSelected(true);
            this.floatHelperView.setSelected(false);
            this.floatHelperAndBottomView.setSelected(false);
            j = 0;
        } else if (this.floatHelperView == paramView) {
            this.bottomOnlyView.setSelected(false);
            this.floatHelperView.setSelected(true);
            this.floatHelperAndBottomView.setSelected(false);
            AppSettings.getInstance().setFloatHelperAlpha(255);
            j = 1;
        } else if (this.floatHelperAndBottomView == paramView) {
            this.bottomOnlyView.setSelected(false);
            this.floatHelperView.setSelected(false);
            this.floatHelperAndBottomView.setSelected(true);
            AppSettings.getInstance().setFloatHelperAlpha(255);
            AppSettings.getInstance().setShowTriggerModeGuide(false);
            j = 2;
        } else {
            j = -1;
        }
        if (-1 != j) {
            AppSettings.getInstance().setTriggerMode(j);
            // The two extra library calls run only for helper modes, and only after the new mode
            // is saved.
            if ((j == 1) || (j == 2)) {
                com.dianxinos.lazyswipe.ui.SwipeUiController.getInstance(this.context).reload();
                com.dianxinos.lazyswipe.SwipeApp.getInstance().refresh();
            }
            if (this.checkedListener != null) {
                // There is no RadioGroup here, so listeners get null for the group and must use
                // only the mode.
                this.checkedListener.onCheckedChanged(null, j);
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
