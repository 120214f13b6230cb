/*
 * Lists DLNA devices found by a scan, under a header with a network hint and the local device
 * name, with a loading view, an empty-state footer and a status bar for the connected device while
 * it plays. initViews builds these pieces, then creates the scan controller, whose callbacks feed
 * device updates and removals into a DeviceAdapter. That adapter sits inside a
 * HeaderFooterAdapter, so the positions it reports are passed on through the notifyInner methods.
 * Changes to the inner list and their notifications happen while holding the DeviceAdapter's
 * monitor. Scanning starts when the views are built, starts again when the scan text is tapped,
 * and stops in onStop.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.pelvorix.android.ui.dlna.dialog.DeviceConnectDialog;
import com.pelvorix.android.ui.view.HeaderFooterAdapter;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.fs.FsEntry;

import app.filetask.ActivityContext;
import app.filetask.DeviceAdapter;
import app.filetask.DlnaDevice;
import app.filetask.DlnaScanController;
import app.filetask.NetworkHelper;

import java.text.MessageFormat;

public class DlnaDevicePage extends BaseDevicePage {

    private RecyclerView recyclerView;

    private View headerView;
    private View loadingView;
    private TextView ipText;
    private TextView nameText;
    private DlnaScanController scanner;
    private Button selectButton;
    private TextView summaryText;
    private RelativeLayout statusLayout;
    private DeviceAdapter deviceAdapter;
    private HeaderFooterAdapter wrapperAdapter;
    private DlnaScanController.ScanCallback scanListener;

    private void showStatus() {
        if (statusLayout != null) {
            statusLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideStatus() {
        if (statusLayout != null) {
            statusLayout.setVisibility(View.GONE);
        }
    }

    private void updateIpText() {
        if (ipText != null) {
            String ip = NetworkHelper.getWifiSsid();
            // The hint is the device_hint string followed by whatever NetworkHelper.getWifiSsid
            // returns, joined by plain string concatenation.
            ipText.setText(context.getString(R.string.device_hint) + ip);
        }
    }

    private void showDeviceDialog(DlnaDevice device) {
        if (device == null) {
            return;
        }

        final DeviceConnectDialog connect = new DeviceConnectDialog(context, device);
        connect.show();
    }

    /**
     * Reads the device's index before addOrUpdate so it can tell an in-place change from a new
     * row: old index 2 and returned position 2 gives notifyInnerItemChanged(2), while old index 2
     * and returned position 0 gives notifyInnerItemInserted(0).
     */
    private void refreshDevice(DlnaDevice device) {
        if (deviceAdapter != null) {
            synchronized (deviceAdapter) {

                int updateIndex = deviceAdapter.indexOf(device);
                int updatePosition = deviceAdapter.addOrUpdate(device, false);

                // A returned position of -1 means the adapter reports no row for this device, so
                // no notification is sent.
                if (updatePosition != -1) {
                    if (updateIndex == updatePosition) {
                        wrapperAdapter.notifyInnerItemChanged(updatePosition);
                    } else {
                        wrapperAdapter.notifyInnerItemInserted(updatePosition);
                    }
                }
            }
        }

        // Runs for every update, whether or not the list changed, so the hint text and status bar
        // follow the latest device state.
        updateIpText();
        updateConnectedState(device);
    }

    /**
     * Acts only when the given device equals DlnaManager's connected device: it shows the status
     * bar if that device is playing and hides it otherwise. A null device, no connected device or
     * any other device leaves the status bar unchanged.
     */
    private void updateConnectedState(DlnaDevice device) {
        final DlnaDevice currentDevice = DlnaManager.getInstance().getConnectedDevice();

        if (currentDevice != null && device != null) {
            if (device.equals(currentDevice)) {
                if (device.isPlaying()) {
                    showConnectedDevice(device);
                } else {
                    hideStatus();
                }
            }
        }
    }

    private void showConnectedDevice(DlnaDevice device) {
        showStatus();
        if (summaryText != null) {
            // The device's friendly name fills the {0} placeholder of the dlna_playing pattern.
            summaryText.setText(MessageFormat.format(
                    context.getString(R.string.dlna_playing), device.getFriendlyName()));
        }
    }

    private void removeDevice(DlnaDevice device) {
        if (deviceAdapter != null) {
            synchronized (deviceAdapter) {
                // remove returns the removed row's position, or -1 when there was nothing to
                // remove, and only a real removal is passed to the wrapper.
                int position = deviceAdapter.remove(device, false);

                if (position != -1) {
                    wrapperAdapter.notifyInnerItemRemoved(position);
                }
            }
        }

        // The status check still compares against DlnaManager's connected device, so a removed
        // device that is still connected and playing keeps the status bar shown.
        updateConnectedState(device);
    }

    private void initLoadingView() {
        loadingView = findView(R.id.loading_view);
    }

    private void initHeader() {
        // Inflated with no parent, because initAdapter adds this view as the wrapper's header.
        headerView = View.inflate(context, R.layout.dlna_device_page_header, null);
        ipText = (TextView) headerView.findViewById(R.id.dlna_ip_text);
        nameText = (TextView) headerView.findViewById(R.id.dlna_name_text);

        updateIpText();
        nameText.setText(context.getString(R.string.dlna_hint_local_device) + DlnaManager.getInstance().getLocalDeviceName());

        TextView scanText = (TextView) headerView.findViewById(R.id.dlna_scan_text);
        scanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap rescans from scratch: it shows loading, hides the empty footer and status
                // bar, empties the list, and then calls start(true).
                if (deviceAdapter != null) {
                    showLoading();
                    hideEmptyView();
                    hideStatus();

                    synchronized (deviceAdapter) {
                        // The items are cleared directly and not through remove, so the wrapper
                        // gets a full notifyDataSetChanged and no per-row events.
                        deviceAdapter.getItems().clear();
                        wrapperAdapter.notifyDataSetChanged();

                        if (scanner != null) {
                            scanner.start(true);
                        }
                    }
                }

                // The scan event is reported on every tap, even when the adapter does not exist
                // yet.
                StatisticsManager.getInstance().reportEvent("cast_page_scan");
            }
        });
    }

    private void initFooter() {
        selectButton = (Button) findView(R.id.select_btn);
        // Opens file selection for the device DlnaManager reports as connected; when none is
        // connected, the tap does nothing.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlnaDevice device = DlnaManager.getInstance().getConnectedDevice();
                if (device != null) {
                    DlnaDeviceFileSelectActivity.start(context, device);
                }
            }
        });

        summaryText = (TextView) findView(R.id.summary_text);
        statusLayout = (RelativeLayout) findView(R.id.status_layout);
    }

    private void initScanner() {
        // These callbacks use the adapters, loadingView and emptyView, which is why initViews
        // creates the scanner last.
        scanListener = new DlnaScanController.ScanCallback() {

            @Override
            public void onStart() {
                showLoading();
                hideStatus();
                hideEmptyView();
            }

            @Override
            public void onStop() {
                hideLoading();

                if (deviceAdapter != null) {
                    synchronized (deviceAdapter) {
                        // The empty footer is shown only when the scan stops with no devices
                        // listed.
                        if (deviceAdapter.getItemCount() == 0) {
                            showEmptyView();
                        } else {
                            hideEmptyView();
                        }
                    }
                }
            }

            @Override
            public void onDeviceRemoved(DlnaDevice device) {
                super.onDeviceRemoved(device);

                removeDevice(device);
            }

            @Override
            public void onDeviceUpdated(DlnaDevice device) {
                refreshDevice(device);
                // An update means a device was reported, so the empty footer is removed even if
                // the list did not change.
                hideEmptyView();
            }
        };

        scanner = new DlnaScanController(scanListener);
        scanner.start();
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEmptyView() {
        // The empty view is built once here and is then added to or removed from the wrapper as a
        // footer by showEmptyView and hideEmptyView.
        emptyView = View.inflate(context, R.layout.dlna_device_empty_layout, null);
        emptyImage = (ImageView) emptyView.findViewById(R.id.dlna_icon);
        emptyImage.setImageResource(R.drawable.svg_dlna_empty_device);

        emptyText = (TextView) emptyView.findViewById(R.id.dlna_empty_text);
        emptyText.setText(R.string.dlna_hint_empty_device);
    }

    @Override
    protected void showEmptyView() {
        wrapperAdapter.addFooter(emptyView, true);
    }

    @Override
    protected void initAdapter() {
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        deviceAdapter = new DeviceAdapter(context, 1);
        deviceAdapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps are ignored while StringUtils.isQuickClick returns true.
                if (!StringUtils.isQuickClick()) {
                    if (deviceAdapter != null) {
                        // The position comes from DeviceAdapter's own listener, so it indexes the
                        // inner list and not the wrapper's rows.
                        DlnaDevice device = deviceAdapter.getItem(position);
                        if (device != null) {
                            showDeviceDialog(device);
                        }
                    }
                }
            }
        });

        // The wrapper takes the header here, so headerView must already exist, and each later
        // notification goes through this wrapper.
        wrapperAdapter = new HeaderFooterAdapter(deviceAdapter);
        wrapperAdapter.addHeader(headerView);

        recyclerView.setAdapter(wrapperAdapter);
        wrapperAdapter.notifyDataSetChanged();
    }

    @Override
    protected void hideEmptyView() {
        wrapperAdapter.removeFooter(emptyView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dlna_device_page;
    }

    @Override
    public void onPageChanged(int viewIndex) {

    }

    @Override
    protected void loadFromParams(FsEntry data, TypedMap params) {
        StatisticsManager.getInstance().reportEvent("cast_page_show");
    }

    @Override
    public String getRootPath() {
        return "dlna_device://";
    }

    public DlnaDevicePage(Activity activity, ActivityContext context, Callback callback) {
        super(activity, context, callback);
    }

    /**
     * The order matters. The header must exist before initAdapter adds it, and statusLayout is
     * found in initFooter before hideStatus uses it. The scanner starts last because its callbacks
     * use the adapters, loadingView and emptyView.
     */
    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);

        initLoadingView();
        initHeader();
        initFooter();
        hideStatus();
        initEmptyView();
        initAdapter();
        initScanner();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checks the status bar against the device connected now and refreshes the hint text each
        // time the page resumes.
        updateConnectedState(DlnaManager.getInstance().getConnectedDevice());
        updateIpText();
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onStop() {
        super.onStop();
        // The scan is stopped here, and onStart is not overridden.
        if (scanner != null) {
            scanner.stop();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
}
