/*
 * Builds the settings overlay page that LockScreenFragment opens. createView inflates the layout,
 * binds the back button to close(), and binds two image switches that flip the lock screen and
 * message settings through MakingManager. After every flip, refresh re-reads both settings and
 * redraws the switches, so the UI follows the stored state instead of tracking it locally.
 */
package com.lemon.sweetcandy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sweetcandy.ResourceIds.DrawableRes;
import com.lemon.sweetcandy.ResourceIds.IdRes;
import com.lemon.sweetcandy.ResourceIds.LayoutRes;

public class LockScreenSettingView extends BasePage {
    private TextView messageTitle;
    private TextView messageSummary;

    private MakingManager makingManager;

    private ImageView settingBackButton;
    private ImageView settingSwitch;
    private ImageView messageSwitch;

    private View messageContainer;
    private Context context;

    private Resources resources;

    /**
     * Only stores the context and manager. The views exist only after createView, which must run
     * before refresh.
     */
    public LockScreenSettingView(Context context) {
        makingManager = MakingManager.getInstance(context);
        this.context = context;
    }

    @Override
    public View createView(Activity activity) {
        // Inflated with the stored context and no parent, because the caller adds the view to its
        // container with its own layout params.
        View rootView = LayoutInflater.from(context).inflate(LayoutRes.lock_screen_setting_view, null,
                false);
        messageContainer = rootView.findViewById(IdRes.message_container);
        settingBackButton = (ImageView) rootView.findViewById(IdRes.setting_back);
        settingSwitch = (ImageView) rootView.findViewById(IdRes.setting_switch);
        messageSwitch = (ImageView) rootView.findViewById(IdRes.massage_switch);

        messageTitle = (TextView) rootView.findViewById(IdRes.message_title);
        messageSummary = (TextView) rootView.findViewById(IdRes.message_summary);

        resources = context.getResources();
        // refresh runs only after every view has been found, because it touches each of them.
        refresh();

        settingBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        settingSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                makingManager.setLockScreenEnabled(!makingManager.isLockScreenEnabled());
                refresh();
            }
        });

        messageSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message setting is read and written through static MakingManager methods
                // that take the context, unlike the lock setting.
                MakingManager.setMessageEnabled(context, !MakingManager.isMessageEnabled(context));
                refresh();
            }
        });
        return rootView;
    }

    /**
     * Hides the message container on every refresh. With the lock screen off, the message title,
     * summary and switch are disabled, and the switch uses the no-enable artwork while still
     * showing whether messages are on.
     */
    @Override
    public void refresh() {
        boolean lockEnable = makingManager.isLockScreenEnabled();
        messageContainer.setVisibility(View.GONE);
        settingSwitch.setImageDrawable(lockEnable ? resources
                .getDrawable(DrawableRes.lock_screen_setting_switch_open) : resources
                .getDrawable(DrawableRes.lock_screen_setting_switch_close));

        messageTitle.setEnabled(lockEnable);
        messageSummary.setEnabled(lockEnable);
        messageSwitch.setEnabled(lockEnable);

        if (lockEnable) {
            messageSwitch.setImageDrawable(MakingManager.isMessageEnabled(context) ? resources
                    .getDrawable(DrawableRes.lock_screen_setting_switch_open) : resources
                    .getDrawable(DrawableRes.lock_screen_setting_switch_close));
        } else {
            messageSwitch
                    .setImageDrawable(MakingManager.isMessageEnabled(context) ? resources
                            .getDrawable(DrawableRes.lock_sreen_setting_no_enable_switch_open)
                            : resources
                                    .getDrawable(DrawableRes.lock_sreen_setting_no_enable_switch_close));
        }

    }
}
