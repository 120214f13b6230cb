/*
 * Wraps a ServerInfoView in a BaseDialog for adding or editing a server connection. OK forwards to
 * the view's confirmClickListener; the view reports back through its InflatedView listener, and
 * only Boolean.TRUE dismisses the dialog and refreshes the explorer. Each constructor sets
 * isNewConnection and creates the dialog before setTitleForProtocol, which needs both.
 */
package com.pelvorix.android.ui.dialog;

import com.pelvorix.android.pop.R;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.ServerInfoView;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.InflatedView;

public class ConnectionDialog {
    private Context context;
    private BaseDialog dialog;

    private boolean isNewConnection;

    /**
     * Edit form: the view is seeded from address and originalServer, and the protocol for the
     * title is taken from address.
     */
    public ConnectionDialog(Context ctx, String address,
                            String originalServer, boolean isAdd) {
        context = ctx;
        isNewConnection = isAdd;
        ServerInfoView connectionView = new ServerInfoView((Activity) ctx,
                address, originalServer);
        createDialog(connectionView);
        setTitleForProtocol(FileUtils.getProtocol(address));
    }

    public ConnectionDialog(Context ctx, String protocal, boolean isAdd) {
        context = ctx;
        isNewConnection = isAdd;
        ServerInfoView connectionView = new ServerInfoView((Activity) ctx,
                protocal);
        createDialog(connectionView);
        setTitleForProtocol(protocal);
    }

    private void bindCallback(final ServerInfoView view) {
        view.setListener(new InflatedView.Listener() {
            @Override
            public void onEvent(Object data) {
                // Any event data other than Boolean.TRUE leaves the dialog open.
                if (dialog != null && Boolean.TRUE.equals(data)) {
                    dialog.dismiss();
                    // the page shown (the server list) lists the server saved
                    FileExplorerActivity.refresh(true);
                }
            }
        });
    }

    private void setTitleForProtocol(String protocol) {
        String protocolName = protocol;
        // "ftpes" is titled as FTPS; any other protocol is just upper-cased, so "sftp" gives SFTP.
        if ("ftpes".equalsIgnoreCase(protocol)) {
            protocolName = "ftps";
        }
        String appendText = protocolName.toUpperCase();

        String title = context.getString(R.string.server_new_title, appendText);

        // The edit title replaces the new-connection title whenever isAdd was false.
        if (!isNewConnection) {
            title = context.getString(R.string.server_edit_title, appendText);
        }

        dialog.setTitle(title);
    }

    private void createDialog(final ServerInfoView view) {
        // The callback is bound before the dialog is built; it checks dialog for null, since that
        // field is only set afterwards.
        bindCallback(view);
        dialog = new BaseDialog.Builder(context)
                .setContentView(view.getRootView())
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The view's own confirm handler runs with a null View argument,
                                // so any saving and reporting back is left to ServerInfoView.
                                view.confirmClickListener.onClick(null);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
    }

    public void show() {
        dialog.show();
    }
}
