/*
 * Scans for DLNA devices as soon as the dialog is built and casts fileSource to the device the
 * user taps. The DlnaScanController callback drives the views. onStart shows the progress bar and
 * hides the empty text. Each onDeviceUpdated adds the device to the adapter and hides the empty
 * text. onStop hides the progress and shows the empty text only if the adapter still holds no
 * items. The scan is stopped when the dialog is dismissed.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.FsEntry;

import app.filetask.DensityUtil;
import app.filetask.DeviceAdapter;
import app.filetask.DlnaDevice;
import app.filetask.PlayCallback;
import app.filetask.DlnaScanController;

public class DeviceListDialog extends BaseDialog {
    private DlnaScanController deviceSearch;
    private DlnaScanController.ScanCallback searchListener;
    private DeviceAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyText;
    /**
     * The file to cast. If it is null, tapping a device does nothing.
     */
    private FsEntry fileSource;

    /**
     * Forwarded to DlnaManager.castToDevice with every cast, so the caller receives the playback
     * callbacks.
     */
    private PlayCallback listener;

    public DeviceListDialog(Context context, FsEntry source, PlayCallback listener) {
        super(context);
        this.fileSource = source;
        this.listener = listener;

        initDialog(context);
    }

    /**
     * Both the add in addDevice and the count check in onStop lock the adapter, so a count taken
     * at scan end does not interleave with an add under the same lock.
     */
    private void startSearch() {
        searchListener = new DlnaScanController.ScanCallback() {

            @Override
            public void onStart() {
                showProgress();
                hideEmpty();
            }

            @Override
            public void onStop() {
                hideProgress();

                if (adapter != null) {
                    synchronized (adapter) {
                        // The empty text shows only when a finished scan found nothing. For
                        // example, a scan that ends with 2 devices leaves it hidden.
                        if (adapter.getItemCount() == 0) {
                            showEmpty();
                        } else {
                            hideEmpty();
                        }
                    }
                }
            }

            @Override
            public void onDeviceUpdated(DlnaDevice device) {
                addDevice(device);
                hideEmpty();
            }

        };

        deviceSearch = new DlnaScanController(searchListener);
        deviceSearch.start();
    }

    private void initDialog(Context context) {
        // initView runs before startSearch, so the adapter, progress bar and empty text already
        // exist when scan callbacks arrive. The null checks in the helpers cover the case where
        // they do not.
        this.initView(context);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the scan that the constructor started, so it ends whenever the dialog
                // closes.
                if (deviceSearch != null) {
                    deviceSearch.stop();
                }
            }
        });

        startSearch();
    }

    private void addDevice(DlnaDevice d) {
        if (adapter != null) {
            synchronized (adapter) {
                adapter.addDevice(d);
            }
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void initView(final Context context) {
        LayoutInflater inflater = InflaterProvider.getInflater(context);
        View v = inflater.inflate(R.layout.device_list_dialog, null);
        this.setTitle(null);
        this.setContentView(v);

        final ImageView infoButton = (ImageView) this.findViewById(R.id.out_info);
        // The info icon is tinted with the primary colour, and tapping it opens NoticeDialog on
        // top of this dialog.
        infoButton.setImageDrawable(DensityUtil.tintDrawable(mContext.getResources().getDrawable(R.drawable.info), mContext.getResources().getColor(R.color.aio_primary)));
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NoticeDialog(mContext).show();
            }
        });

        ImageView closeButton = (ImageView) this.findViewById(R.id.dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        progressBar = (ProgressBar) this.findViewById(R.id.progress_header);

        emptyText = (TextView) this.findViewById(R.id.progress_empty);

        RecyclerView deviceList = (RecyclerView) v.findViewById(R.id.devices_recycle_view);

        deviceList.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        adapter = new DeviceAdapter(mContext, 0);
        deviceList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A device is cast only when both it and the source are non-null.
                DlnaDevice device = adapter.getDevice(position);

                if (fileSource != null && device != null) {
                    // The dialog stays open after casting, and the result reaches the caller
                    // through listener.
                    DlnaManager.getInstance().castToDevice(device, fileSource, listener);
                }
            }
        });
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmpty() {
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
    }
}
