/*
 * Starts UserPlanActivity with the default user-plan layout, using the context given at
 * construction.
 */
package com.valvatec.checker.ui;

import android.content.Context;

import app.filetask.R;

/**
 * User plan launcher
 */
public class UserPlanLauncher {
    private Context context;
    private int layoutResId = R.layout.gdpr_activity_user_plan;

    public UserPlanLauncher(Context context) {
        this.context = context;
    }

    public void launch() {
        UserPlanActivity.start(context, layoutResId);
    }
}
