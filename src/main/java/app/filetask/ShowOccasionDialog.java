/*
 * Lets the user choose, from three radio options, when something is shown, and saves the choice in
 * SilentAppStore as an occasion index of 0, 1 or 2. The constructor maps the stored index to a
 * radio id and checks it, then attaches a change listener. That listener maps the new radio back
 * to an index, saves it and forwards it to an optional outer listener.
 */
package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.dianxinos.lazyswipe.R;
import com.pelvorix.android.ui.dialog.BaseDialog;

public class ShowOccasionDialog extends BaseDialog {
    private SilentAppStore settings;
    private RadioGroup occasionGroup;
    private RadioGroup.OnCheckedChangeListener checkedListener;

    public ShowOccasionDialog(Context context) {
        super(context, R.style.AppLockDialogStyle);
        setContentView(R.layout.show_occassion_dialog);
        settings = SilentAppStore.getInstance();
        occasionGroup = (RadioGroup) findViewById(R.id.show_occassion_radio_group);
        // In restricted-home mode the home-only option is hidden, and a stored 0 becomes 2 so that
        // the checked radio is one the user can see.
        if (FeatureFlags.isRestrictedHome()) {
            findViewById(R.id.home_only_radio).setVisibility(View.GONE);
            if (settings.getOccasion() == 0) {
                settings.setOccasion(2);
            }
        }
        // The radio is checked before the listener is attached, so the initial selection neither
        // saves nor notifies.
        occasionGroup.check(occasionToRadioId(settings.getOccasion()));
        occasionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stays -1 for any other radio id, and then nothing is saved or forwarded.
                int occasion = -1;
                if (checkedId == R.id.home_only_radio) {
                    occasion = 0;
                } else if (checkedId == R.id.home_without_full_screen_radio) {
                    occasion = 1;
                } else if (checkedId == R.id.home_with_all_apps_radio) {
                    occasion = 2;
                }
                if (-1 != occasion) {
                    settings.setOccasion(occasion);
                    // The listener receives the occasion index, not the radio button id
                    if (checkedListener != null) {
                        checkedListener.onCheckedChanged(group, occasion);
                    }
                }
            }
        });
    }

    /**
     * Unknown indices fall back to the home-only radio, so 5 maps the same way as 0.
     */
    private int occasionToRadioId(int occasion) {
        switch (occasion) {
            case 0:
                return R.id.home_only_radio;
            case 1:
                return R.id.home_without_full_screen_radio;
            case 2:
                return R.id.home_with_all_apps_radio;
            default:
                return R.id.home_only_radio;
        }
    }

    public void setOnCheckedListener(RadioGroup.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }
}
