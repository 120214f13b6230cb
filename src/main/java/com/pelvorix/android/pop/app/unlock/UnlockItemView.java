package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import app.filetask.Theme;

/**
 * One locked feature in a list: its title and, while it is locked, an unlock button that tells
 * the listener.
 */
public class UnlockItemView extends LinearLayout {
    public OnUnlockListener listener;
    private final TextView title;
    private final Button button;
    private Theme theme;

    public UnlockItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        this.title = new TextView(context);
        addView(this.title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        this.button = new Button(context);
        this.button.setText(R.string.scene_unlock);
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && theme != null) {
                    listener.onUnlock(theme);
                }
            }
        });
        addView(this.button);
    }

    public void bind(Theme theme) {
        this.theme = theme;
        this.title.setText(UnlockCardInfoProvider.getCardInfo(theme.getKey()).title);
        this.button.setVisibility(theme.requiresUnlock() ? VISIBLE : GONE);
    }

    public interface OnUnlockListener {
        void onUnlock(Theme theme);
    }
}
