/*
 * Shows and edits the stored user-plan agreement. onCreate loads the saved flag, each toggle flips
 * it and updates the icon state and text, and onPause writes the current flag back through
 * ConsentStore. The layout comes from a static field set by start, so it applies to every later
 * launch.
 */
package com.valvatec.checker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.filetask.ConsentStore;
import app.filetask.R;

/**
 * Display the User plan information
 */
public class UserPlanActivity extends Activity {
    private static int layoutResId = R.layout.gdpr_activity_user_plan;
    /**
     * true only until onCreate replaces it with the stored value.
     */
    private boolean agreed = true;

    private ImageView toggleView;
    private TextView contentView;

    public static void start(Context context, int layoutResId) {
        UserPlanActivity.layoutResId = layoutResId;
        Intent intent = new Intent(context, UserPlanActivity.class);
        context.startActivity(intent);
    }

    private void updateAgreement(boolean agreed) {
        this.agreed = agreed;
        toggleView.setSelected(this.agreed);
        // A selected icon with the normal text means agreed; otherwise the deny text is shown.
        contentView.setText(this.agreed ?
                R.string.gdpr_user_plan_content
                : R.string.gdpr_user_plan_content_deny);
    }

    public void onClickBack(View view) {
        finish();
    }

    public void onClickToggle(View view) {
        updateAgreement(agreed = !agreed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        toggleView = findViewById(R.id.iv_toggle);
        contentView = findViewById(R.id.tv_content);
        updateAgreement(ConsentStore.isUserPlanAgreed(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is saved on every pause, so leaving or backgrounding the screen keeps the
        // latest toggle. For example, stored false, one toggle, then back saves true.
        ConsentStore.setUserPlanAgreed(this, agreed);
    }
}
