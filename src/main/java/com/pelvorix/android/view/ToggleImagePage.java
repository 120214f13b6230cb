/*
 * Holds one image button that flips the shared HotspotController between open and closed. The page
 * subscribes in initViews, reloads with refresh(true) on every state change, and calls release on
 * the controller when destroyed.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.pelvorix.android.pop.R;

import app.filetask.ActivityContext;
import app.filetask.HotspotController;

/**
 * Page whose button opens or closes the hotspot. It registers with HotspotController and reloads
 * whenever the hotspot state changes.
 */
public class ToggleImagePage extends BaseDevicePage implements HotspotController.HotspotListener {

    private ImageView toggleButton;

    public ToggleImagePage(Activity activity, ActivityContext owner, Callback handler) {
        super(activity, owner, handler);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.toggle_image_page;
    }

    public void onHotspotStateChanged() {
        refresh(true);
    }

    @Override
    public String getRootPath() {
        return super.getRootPath();
    }

    @Override
    protected void initViews() {
        super.initViews();

        HotspotController.getInstance().addListener(this);

        toggleButton = (ImageView) findView(R.id.btn_connect_mode_toggle);
        toggleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The state is read at click time, so each tap toggles it: a closed hotspot is
                // opened with the host activity, an open one is closed.
                if (!HotspotController.getInstance().isHotspotEnabled()) {
                    HotspotController.getInstance().openHotspot(getActivity());
                } else {
                    HotspotController.getInstance().closeHotspot();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        HotspotController.getInstance().release();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
