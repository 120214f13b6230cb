package com.lemon.sweetcandy.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sweetcandy.ResourceIds;

/**
 * The lock screen's menu: item 1 feedback, item 2 settings. A tap on an item or on the main view
 * hides it.
 */
public class SweetCandyMenuView extends LinearLayout {

    public interface MenuItemClickListener {
        void onItemClick(int whichItem);
    }

    private MenuItemClickListener listener;

    public SweetCandyMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addItem(1, ResourceIds.StringRes.lock_screen_menu_feed_back);
        addItem(2, ResourceIds.StringRes.lock_screen_setting);
    }

    private void addItem(final int which, int textId) {
        TextView item = (TextView) inflate(getContext(), ResourceIds.LayoutRes.lock_screen_menu_item_view, null);
        item.setText(textId);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (listener != null) {
                    listener.onItemClick(which);
                }
            }
        });
        addView(item);
    }

    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setMainView(View mainView) {
        mainView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && isShowing()) {
                    hide();
                }
                return false;
            }
        });
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
    }
}
