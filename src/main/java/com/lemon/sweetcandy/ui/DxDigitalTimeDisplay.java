package com.lemon.sweetcandy.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sweetcandy.ResourceIds;

/**
 * A duration shown as hours and minutes, such as the charge time left.
 */
public class DxDigitalTimeDisplay extends LinearLayout {
    private final TextView[] textViews = new TextView[4];

    public DxDigitalTimeDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResourceIds.LayoutRes.lock_screen_digital_time_display, this);
        textViews[0] = (TextView) findViewById(ResourceIds.IdRes.digital_time_text_hours);
        textViews[1] = (TextView) findViewById(ResourceIds.IdRes.digital_time_text_hours_lable);
        textViews[2] = (TextView) findViewById(ResourceIds.IdRes.digital_time_text_minutes);
        textViews[3] = (TextView) findViewById(ResourceIds.IdRes.digital_time_text_minutes_lable);
    }

    public void setTextColor(int color) {
        for (TextView textView : textViews) {
            textView.setTextColor(color);
        }
    }

    public void setHoursAndMinutes(int hours, int minutes) {
        textViews[0].setText(String.valueOf(hours));
        textViews[2].setText(String.format("%02d", minutes));
    }

    public void setTimeInSeconds(int seconds) {
        setHoursAndMinutes(seconds / 3600, seconds % 3600 / 60);
    }
}
