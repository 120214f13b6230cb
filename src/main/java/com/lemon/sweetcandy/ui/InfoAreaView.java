/*
 * Shows three InfoCycleView rings, each bound to the item at the same index in the list from the
 * InfoItemManager singleton. onFinishInflate finds the rings and binds them. bindCycleView chooses
 * image or text-plus-progress content, sets the click action and registers this view as the item's
 * change listener. onInfoChanged rebinds only the matching ring, refresh rebinds all three, and
 * unbindListeners removes the registrations; the item list must hold at least three entries.
 */
package com.lemon.sweetcandy.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.filetask.Analytics;
import app.filetask.InfoItem;
import app.filetask.InfoItemManager;

import com.lemon.sweetcandy.ChargeUtils;
import com.lemon.sweetcandy.ResourceIds;

import java.util.List;

/**
 * 显示三个信息圆环的区域
 */
public class InfoAreaView extends FrameLayout implements InfoItem.OnInfoChangedListener {
    private Context context;
    /**
     * Fixed at three entries whose indices match infoItems.
     */
    private InfoCycleView[] cycleViews = new InfoCycleView[3];
    private InfoItemManager infoManager;
    private List<InfoItem> infoItems;

    public InfoAreaView(Context context) {
        this(context, null);
    }

    public InfoAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        infoManager = InfoItemManager.getInstance(context);
        inflate(getContext(), ResourceIds.LayoutRes.lock_screen_info_view_area_layout, this);
    }

    private void bindCycleView(InfoCycleView cycleView, final InfoItem item) {
        cycleView.setInfoTitle(item.getTitle());
        // 图标为null时显示文字和进度，否则显示图片
        Drawable resImg = item.getIcon();
        int progress = item.getPercent();
        String innerText = item.getSubtitle();
        // The inner text color comes from getDefaultValue.
        int innerTextColor = item.getDefaultValue();

        if (resImg != null) {
            cycleView.setInnerImg(resImg);
            cycleView.clearProgress();
        } else {
            // An empty subtitle falls back to the percent, so 42 shows "42%".
            if (TextUtils.isEmpty(innerText)) {
                cycleView.setInnerText(String.valueOf(progress) + "%");
            } else {
                cycleView.setInnerText(innerText);
            }
            cycleView.setInnerTextColor(innerTextColor);
            cycleView.setProgress(progress);
        }
        // Only available items get a click action. Otherwise the listener is cleared, which also
        // makes the ring unclickable.
        if (item.isAvailable()) {
            cycleView.setOnInfoCycleClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果用户点击按钮，那么重新加载数据
                    item.refresh();
                    String key = item.getKey();
                    // Logs the item key, or the fixed fallback value when the key is empty.
                    Analytics.logEvent(context, "lsiacvk", TextUtils.isEmpty(key) ? "lsiau" : key);
                    
                    ChargeUtils.openInfoDetail(context);
                }
            });
        } else {
            cycleView.setOnInfoCycleClickListener(null);
        }
        // 注册监听器，数据变化时重新绑定
        item.addListener(this);
    }

    private void initCycleViews() {
        cycleViews[0] = (InfoCycleView) findViewById(ResourceIds.IdRes.lock_screen_info_first_cycle_view);
        cycleViews[1] = (InfoCycleView) findViewById(ResourceIds.IdRes.lock_screen_info_second_cycle_view);
        cycleViews[2] = (InfoCycleView) findViewById(ResourceIds.IdRes.lock_screen_info_third_cycle_view);
        // The list is kept so that refresh, onInfoChanged and unbindListeners index the same
        // entries.
        infoItems = infoManager.getItems();
        for (int i = 0; i < cycleViews.length; i++) {
            InfoCycleView cycleView = cycleViews[i];
            InfoItem item = infoItems.get(i);
            bindCycleView(cycleView, item);
        }
    }

    public void refresh() {
        for (int i = 0; i < cycleViews.length; i++) {
            InfoCycleView cycleView = cycleViews[i];
            InfoItem item = infoItems.get(i);
            bindCycleView(cycleView, item);
        }
    }

    /**
     * 数据变化时重新绑定对应的圆环
     *
     * @param newItem the data that has changed.
     */
    @Override
    public void onInfoChanged(InfoItem newItem) {
        for (int i = 0; i < cycleViews.length; i++) {
            // 找到对应的圆环
            if (newItem == infoItems.get(i)) {
                bindCycleView(cycleViews[i], newItem);
            }
        }
    }

    /**
     * Removes this view from each of the three items so they stop calling back.
     */
    public void unbindListeners() {
        for (int i = 0; i < cycleViews.length; i++) {
            InfoItem item = infoItems.get(i);
            item.removeListener(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initCycleViews();
    }
}
