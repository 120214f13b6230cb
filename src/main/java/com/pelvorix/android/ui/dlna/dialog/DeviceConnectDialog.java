/*
 * Shows one DLNA device in a list through DlnaDeviceAdapter. The adapter calls back onAction,
 * which dismisses the dialog. On dismiss, for a device whose isEsDevice is false, a true flag is
 * stored in AppState under the device's friendly name. Each construction reports a show event to
 * StatisticsManager.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.BaseDialog;

import app.filetask.DlnaDevice;
import app.filetask.DlnaDeviceAdapter;

public class DeviceConnectDialog extends BaseDialog implements DlnaDeviceAdapter.Listener {
    private DlnaDevice device;

    public DeviceConnectDialog(Context context, DlnaDevice device) {
        super(context);

        this.device = device;

        initDialog(context);
    }

    private void initDialog(Context context) {
        this.initView(context);
        // Touches outside are ignored, so the dialog closes only through back or the adapter's
        // action.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The flag is stored on every dismiss, whatever closed the dialog.
                if (!device.isEsDevice()) {
                    AppState.getInstance().putBoolean(device.getFriendlyName(), true);
                }
            }
        });

        StatisticsManager.getInstance().reportEvent("connect_device_dialog_show");
    }

    private void initView(final Context context) {
        LayoutInflater inflater = InflaterProvider.getInflater(context);
        View v = inflater.inflate(R.layout.device_connect_dialog, null);
        this.setTitle(null);
        this.setContentView(v);

        RecyclerView deviceList = (RecyclerView) v.findViewById(R.id.connect_devices_recycle_view);
        deviceList.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        // The dialog is passed as the adapter's listener, so an action in the list dismisses it.
        deviceList.setAdapter(new DlnaDeviceAdapter(mContext, this, device));
    }

    @Override
    public void onAction() {
        dismiss();
    }
}
