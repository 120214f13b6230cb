/*
 * Dialog for choosing among three trigger modes with radio buttons. The saved mode is checked when
 * the dialog opens. Each new choice is saved at once, may reset the float helper alpha and the
 * guide flag, and is passed as a mode number to an optional listener. Modes are 0 for bottom only,
 * 1 for float helper only and 2 for both.
 */
package app.filetask;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.dianxinos.lazyswipe.R;
import com.pelvorix.android.ui.dialog.BaseDialog;

public class TriggerModeDialog extends BaseDialog {
    private OnCheckedChangeListener checkedListener;

    public TriggerModeDialog(Context context) {
        super(context, R.style.AppLockDialogStyle);
        setContentView(R.layout.trigger_mode_dialog);
        // The combined option's label gets a guide icon appended only while the guide flag is set.
        RadioButton combinedRadio = (RadioButton) findViewById(R.id.float_helper_and_trigger_from_bottom_radio);
        SpannableStringBuilder label;
        IconSpan guideSpan;
        int length;
        // Two spaces are appended and the icon span covers only the last one, so the first space
        // separates text from icon.
        if (AppSettings.getInstance().shouldShowTriggerModeGuide()) {
            label = new SpannableStringBuilder(context.getString(R.string.duswipe_trigger_mode_float_helper_and_trigger_from_corner));
            label.append("  ");
            guideSpan = new IconSpan(context, R.drawable.duswipe_trigger_mode_guide_new);
            length = label.length();
            label.setSpan(guideSpan, length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            combinedRadio.setText(label);
        }
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.trigger_mode_radio_group);
        // The saved mode is checked before the listener is attached, so this initial check neither
        // saves anything nor calls the listener.
        radioGroup.check(radioIdForMode(AppSettings.getInstance().getTriggerMode()));
        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int mode;
                if (checkedId == R.id.trigger_from_bottom_only_radio) {
                    mode = 0;
                } else if (checkedId == R.id.float_helper_only_radio) {
                    mode = 1;
                    // Both float-helper modes reset the alpha to 255. Choosing the combined mode
                    // also clears the guide flag, so later openings show no icon.
                    AppSettings.getInstance().setFloatHelperAlpha(255);
                } else if (checkedId == R.id.float_helper_and_trigger_from_bottom_radio) {
                    AppSettings.getInstance().setShowTriggerModeGuide(false);
                    AppSettings.getInstance().setFloatHelperAlpha(255);
                    mode = 2;
                } else {
                    mode = -1;
                }
                // An unknown id maps to -1 and changes nothing.
                if (-1 != mode) {
                    AppSettings.getInstance().setTriggerMode(mode);
                    if (TriggerModeDialog.this.checkedListener != null) {
                        // The listener gets the mode number, not the radio id, as its second
                        // argument.
                        TriggerModeDialog.this.checkedListener.onCheckedChanged(group, mode);
                    }
                }
            }
        });
    }

    /**
     * Unknown modes fall back to bottom-only; for example, mode 5 selects the bottom-only radio.
     * Case 2 falls out of the switch and reaches the final return of the combined id.
     */
    private int radioIdForMode(int mode) {
        switch (mode) {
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

    /**
     * Only choices made after this call reach the listener.
     */
    public void setOnModeChangedListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }
}
