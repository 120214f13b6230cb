// Stand-in for the swipe panel SDK's trigger area screen (com.dianxinos.lazyswipe, served by no
// registry): which bottom corners open the panel.
package com.dianxinos.lazyswipe;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dianxinos.lazyswipe.ui.SwipeUiController;

import app.filetask.AppSettings;

public class TriggerAreaActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    private CheckBox left;
    private CheckBox right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings settings = AppSettings.getInstance();
        left = corner(R.string.bottom_left_text, settings.isBottomLeftTrigger());
        right = corner(R.string.bottom_right_text, settings.isBottomRightTrigger());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(left);
        layout.addView(right);
        setContentView(layout);
    }

    private CheckBox corner(int label, boolean checked) {
        CheckBox box = new CheckBox(this);
        box.setText(label);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(this);
        return box;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button == left) {
            AppSettings.getInstance().setBottomLeftTrigger(checked);
        } else {
            AppSettings.getInstance().setBottomRightTrigger(checked);
        }
        SwipeUiController.getInstance(this).reload();
    }
}
