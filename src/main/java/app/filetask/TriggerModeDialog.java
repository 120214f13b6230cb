package app.filetask;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.dianxinos.lazyswipe.R;
import com.pelvorix.android.ui.dialog.BaseDialog;

/**
 * Radio dialog for the trigger mode: 0 is bottom only, 1 is float helper only, 2 is both. Every
 * change is saved to AppSettings at once.
 */
public class TriggerModeDialog extends BaseDialog {
    private OnCheckedChangeListener checkedListener;

    public TriggerModeDialog(Context paramContext) {
        super(paramContext, R.style.AppLockDialogStyle);
        setContentView(R.layout.trigger_mode_dialog);
        RadioButton localRadioButton1 = (RadioButton) findViewById(R.id.float_helper_and_trigger_from_bottom_radio);
        SpannableStringBuilder localSpannableStringBuilder;
        IconSpan guideSpan;
        int i;
        // Two spaces are appended and the icon span covers only the last one, so the first space
        // separates text from icon. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
        if (AppSettings.getInstance().shouldShowTriggerModeGuide()) {
            localSpannableStringBuilder = new SpannableStringBuilder(paramContext.getString(R.string.duswipe_trigger_mode_float_helper_and_trigger_from_corner));
            localSpannableStringBuilder.append("  ");
            guideSpan = new IconSpan(paramContext, R.drawable.duswipe_trigger_mode_guide_new);
            i = localSpannableStringBuilder.length();
            // A 10-char label becomes 12 chars, so the span covers 11..12.
            localSpannableStringBuilder.setSpan(guideSpan, i - 1, i, 33);
            localRadioButton1.setText(localSpannableStringBuilder);
        }
        RadioGroup localRadioGroup = (RadioGroup) findViewById(R.id.trigger_mode_radio_group);
        // The initial check runs before the listener is attached, so opening the dialog neither
        // writes settings nor notifies checkedListener.
        localRadioGroup.check(radioIdForMode(AppSettings.getInstance().getTriggerMode()));
        localRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup paramAnonymousRadioGroup, int paramAnonymousInt) {
                int i;
                if (paramAnonymousInt == R.id.trigger_from_bottom_only_radio) {
                    i = 0;
                } else if (paramAnonymousInt == R.id.float_helper_only_radio) {
                    i = 1;
                    // Any helper mode resets the helper alpha to fully opaque.
                    AppSettings.getInstance().setFloatHelperAlpha(255);
                } else if (paramAnonymousInt == R.id.float_helper_and_trigger_from_bottom_radio) {
                    // Choosing the combined mode clears the guide flag, so the icon is not shown
                    // next time.
                    AppSettings.getInstance().setShowTriggerModeGuide(false);
                    AppSettings.getInstance().setFloatHelperAlpha(255);
                    i = 2;
                } else {
                    // An unknown id stores nothing and does not notify the listener.
                    i = -1;
                }
                if (-1 != i) {
                    AppSettings.getInstance().setTriggerMode(i);
                    if (TriggerModeDialog.this.checkedListener != null) {
                        // The listener gets the mode number 0-2, not the radio id.
                        TriggerModeDialog.this.checkedListener.onCheckedChanged(paramAnonymousRadioGroup, i);
                    }
                }
            }
        });
    }

    /**
     * Unknown stored modes fall back to bottom only. Case 2 falls through to the combined radio.
     */
    private int radioIdForMode(int paramInt) {
        switch (paramInt) {
            default:
                return R.id.trigger_from_bottom_only_radio;
            case 0:
                return R.id.trigger_from_bottom_only_radio;
            case 1:
                return R.id.float_helper_only_radio;
            case 2:
        }
        return R.id.float_helper_and_trigger_from_bottom_radio;
    }

    public void setOnModeChangedListener(OnCheckedChangeListener paramOnCheckedChangeListener) {
        this.checkedListener = paramOnCheckedChangeListener;
    }
}
