/*
 * Shows a card listing the DLNA devices found by a DlnaScanController scan in a sideways list,
 * with an intro card when none are found. initView binds the views, then builds the adapter, the
 * intro card and the scanner in that order, and refresh() starts the scan once. Scan callbacks add
 * and remove devices in the adapter and call updateDeviceViews, which chooses between the list,
 * the more indicator and the intro card from the device count. The intro card's display count is
 * kept in AppState.
 */
package com.pelvorix.android.ui.dlna;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dlna.dialog.DeviceConnectDialog;
import com.pelvorix.android.ui.dlna.dialog.DlnaIntroDialog;
import com.pelvorix.android.ui.dlna.dialog.DlnaTvIntroDialog;
import com.pelvorix.android.util.StringUtils;

import app.filetask.DlnaDevice;
import app.filetask.DeviceAdapter;
import app.filetask.DlnaScanController;
import app.filetask.RemoteConfig;

public class DlnaDeviceCard extends DlnaDeviceFragment {
    private DlnaDeviceRecyclerView deviceListView;
    private ProgressBar progressBar;
    private RelativeLayout deviceListLayout;
    private ImageView closeButton;
    private DeviceAdapter adapter;
    /**
     * Cleared by the first refresh(), so this card starts at most one scan.
     */
    private boolean needScan;
    private ImageView moreIndicator;
    private DlnaScanController.ScanCallback scanListener;
    private DlnaScanController scanner;
    private View introCard;

    public DlnaDeviceCard(Context context) {
        super(context, R.layout.dlna_device_card);
        // The first refresh starts a scan.
        needScan = true;
    }

    /**
     * Called from initView after deviceListView is bound.
     */
    private void initDeviceList() {
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(context);
        // Devices scroll sideways.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        deviceListView.setLayoutManager(manager);
        adapter = new DeviceAdapter(context, 1);
        deviceListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // On TV builds a tap on a device does nothing. Elsewhere it opens a connect
                // dialog, skipping positions for which the adapter returns no device.
                if (!StringUtils.isTv() && DlnaDeviceCard.this.adapter != null) {
                    DlnaDevice device = DlnaDeviceCard.this.adapter.getDevice(position);
                    if (device != null) {
                        new DeviceConnectDialog(DlnaDeviceCard.this.context, device).show();
                    }
                }
            }
        });
    }

    /**
     * Visibility follows the count: with 5 devices the list and the more indicator show, with 3
     * only the list shows, and with 0 the list hides and the intro card may show.
     */
    private void updateDeviceViews(int count) {
        if (count > 0) {
            showDeviceList();
            hideIntroCard();
            if (count > 4) {
                showMoreIndicator();
            } else {
                hideMoreIndicator();
            }
        } else {
            hideMoreIndicator();
            hideDeviceList();
            showIntroCard();
        }
    }

    private void addDevice(DlnaDevice device) {
        if (adapter != null) {
            // Adding and recounting happen under the adapter lock, so the count matches the list
            // that was just changed.
            synchronized (adapter) {
                adapter.addDevice(device);
                updateDeviceViews(adapter.getItemCount());
            }
        }
    }

    private void initScanner() {
        scanListener = new DlnaScanController.ScanCallback() {
            @Override
            public void onStart() {
                // While scanning only the progress bar is visible. onStop then picks the
                // list or the intro by the final count.
                DlnaDeviceCard.this.showProgress();
                DlnaDeviceCard.this.hideDeviceList();
                DlnaDeviceCard.this.hideMoreIndicator();
                DlnaDeviceCard.this.hideIntroCard();
            }

            @Override
            public void onStop() {
                DlnaDeviceCard.this.hideProgress();
                if (DlnaDeviceCard.this.adapter != null) {
                    DlnaDeviceCard.this.updateDeviceViews(DlnaDeviceCard.this.adapter.getItemCount());
                }
            }

            @Override
            public void onDeviceRemoved(DlnaDevice device) {
                super.onDeviceRemoved(device);
                DlnaDeviceCard.this.removeDevice(device);
            }

            @Override
            public void onDeviceUpdated(DlnaDevice device) {
                // An update from the scan is handed to the adapter as an add.
                DlnaDeviceCard.this.addDevice(device);
            }
        };
        scanner = new DlnaScanController(scanListener);
    }

    private void initIntroCard(View view) {
        introCard = view.findViewById(R.id.dlna_card_intro);
        introCard.setVisibility(View.GONE);
        ImageView iconView = (ImageView) view.findViewById(R.id.dlna_card_intro_icon);
        TextView titleView = (TextView) view.findViewById(R.id.dlna_card_intro_title);
        TextView messageView = (TextView) view.findViewById(R.id.dlna_card_intro_message);
        TextView actionView = (TextView) view.findViewById(R.id.dlna_card_intro_action);
        iconView.setImageResource(R.drawable.dlna_intro_card_icon);
        titleView.setText(R.string.dlna_intro_card_title);
        messageView.setText(R.string.dlna_intro_card_message);
        actionView.setText(R.string.dlna_intro_card_action);
        // TV builds get a focusable, clickable card with its own background and the TV intro
        // dialog. They return early, so no click event is reported.
        if (StringUtils.isTv()) {
            introCard.setFocusable(true);
            introCard.setClickable(true);
            introCard.setBackgroundResource(R.drawable.dlna_tv_card_background);
            introCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DlnaTvIntroDialog(DlnaDeviceCard.this.context).show();
                }
            });
            return;
        }
        introCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DlnaIntroDialog(DlnaDeviceCard.this.context).show();
                StatisticsManager.getInstance().reportEvent("cast_intro_card_click");
            }
        });
    }

    private void removeDevice(DlnaDevice device) {
        if (adapter != null) {
            synchronized (adapter) {
                // Uses the same adapter lock as addDevice.
                adapter.removeDevice(device);
                updateDeviceViews(adapter.getItemCount());
            }
        }
    }

    private void showMoreIndicator() {
        if (moreIndicator != null) {
            moreIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void hideMoreIndicator() {
        if (moreIndicator != null) {
            moreIndicator.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showDeviceList() {
        // Visibility 0 is View.VISIBLE, so the call is skipped when the list is already showing.
        if (deviceListLayout != null && deviceListLayout.getVisibility() != 0) {
            deviceListLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideDeviceList() {
        if (deviceListLayout != null) {
            deviceListLayout.setVisibility(View.GONE);
        }
    }

    // The intro card is shown only until the configured number of displays is reached
    private void showIntroCard() {
        if (introCard != null) {
            // Each call that shows the card raises the stored count by one. With a maximum of 3,
            // the card appears for the first three empty results and stays hidden after that. The
            // show event is reported whenever a card exists, even when the cap keeps it hidden.
            if (getIntroCardShowCount() < RemoteConfig.getInstance().getDlnaIntroCardMaxShowCount()) {
                introCard.setVisibility(View.VISIBLE);
                increaseIntroCardShowCount();
            }
            StatisticsManager.getInstance().reportEvent("cast_intro_card_show");
        }
    }

    private void hideIntroCard() {
        if (introCard != null) {
            introCard.setVisibility(View.GONE);
        }
    }

    private int getIntroCardShowCount() {
        // Starts at 0 when nothing has been stored under this key.
        return AppState.getInstance().getInt("dlna_intro_card_show_count", 0);
    }

    private void increaseIntroCardShowCount() {
        int count = getIntroCardShowCount();
        AppState.getInstance().putInt("dlna_intro_card_show_count", count + 1);
    }

    @Override
    protected void initView(View view) {
        deviceListView = (DlnaDeviceRecyclerView) view.findViewById(R.id.dlna_card_list);
        progressBar = (ProgressBar) view.findViewById(R.id.dlna_card_progress);
        deviceListLayout = (RelativeLayout) view.findViewById(R.id.dlna_card_list_layout);
        closeButton = (ImageView) view.findViewById(R.id.dlna_card_close);
        moreIndicator = (ImageView) view.findViewById(R.id.dlna_card_more);
        if (context instanceof FileExplorerActivity) {
            // Inside the file explorer, the list is given the activity's scroll container.
            deviceListView.setInterceptParentView(((FileExplorerActivity) context).scrollContainer);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close only hides the list. The next device added or removed, or the end of the
                // next scan, shows it again if devices remain.
                DlnaDeviceCard.this.hideDeviceList();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DlnaDeviceCard.this.context instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) DlnaDeviceCard.this.context).openPath("dlna_device://");
                }
            }
        });
        // initScanner runs last, after the adapter exists. refresh() can only start a scan once it
        // has run.
        initDeviceList();
        initIntroCard(view);
        initScanner();
    }

    public void refresh(Object data) {
        // If refresh() runs before initView has created the scanner, the flag is still cleared, so
        // no later call starts a scan.
        if (needScan) {
            needScan = false;
            if (scanner != null) {
                scanner.start();
            }
        }
    }
}
