package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.filetask.LoadingOverlay;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.impl.adb.AdbPathUtils;

public class AdbAddressDialog {
    private BaseDialog dialog;
    private Context context;
    private View contentView;
    /**
     * Bound by initViews, which both constructors call first, so loadExisting, buildAdbUrl and
     * save can use these views without null checks.
     */
    private EditText hostField = null;
    private EditText portField = null;
    private EditText nameField = null;

    /**
     * True only after loadExisting got a path; it makes save replace the entry at originalPath
     * instead of adding a new one.
     */
    private boolean editing = false;
    /**
     * Key of the entry being edited, used to read its stored user and attributes and to remove it
     * when the URL changes.
     */
    private String originalPath;

    public AdbAddressDialog(Context ctx) {
        context = ctx;
        initViews();
        createDialog();
    }

    public AdbAddressDialog(Context ctx, String path, String name) {
        context = ctx;
        initViews();
        // Fills the views bound just above; createDialog then wraps the same contentView.
        loadExisting(path, name);
        createDialog();

    }

    private void loadExisting(String path, String name) {
        originalPath = path;

        if (null == path || null == path) {
            return;
        }

        editing = true;

        String host = FileUtils.getHostAndPort(path);
        String[] addresses = host.split(":");
        hostField.setText(addresses[0]);
        if (addresses.length > 1) {
            portField.setText(addresses[1]);
        }
        if (null != name && name.length() > 0) {
            nameField.setText(name);
        }

        // Entries with a stored user may not be renamed or moved
        if(StringUtils.isNotEmpty(AppSettings.getInstance().getUsername(originalPath))) {
            // Only the name and host fields are greyed and disabled; the port field stays
            // editable.
            int color = context.getResources().getColor(R.color.text_disabled_color);
            nameField.setTextColor(color);
            nameField.setEnabled(false);
            hostField.setTextColor(color);
            hostField.setEnabled(false);
        }
    }

    /**
     * True only for an ADB path that is not marked unsupported and whose device AdbPathUtils
     * reports as connected. An exception from that check is printed and counts as not connected.
     * It is called from the worker thread in save.
     */
    private boolean isValidPath(final String path) {
        boolean result = false;
        if (FileUtils.isUnsupportedPath(path)) {
            result = false;
        } else if (FileUtils.isAdbPath(path)) {
            try {
                result = AdbPathUtils.isDeviceConnected(path);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private void initViews() {
        // Inflated without a parent; createDialog hands this view to the builder.
        contentView = InflaterProvider.from(context).inflate(R.layout.adb_address_dialog, null);
        hostField = (EditText) contentView.findViewById(R.id.server);
        portField = (EditText) contentView.findViewById(R.id.port);
        nameField = (EditText) contentView.findViewById(R.id.store_username);
        hostField.requestFocus();
    }

    private void createDialog() {
        // The positive button only calls save, which calls dismiss itself once the entry has been
        // stored.
        dialog = new BaseDialog.Builder(context)
                .setContentView(contentView)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                save();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setTitle(R.string.adb_new_title).create();
    }

    private void save() {
        final String adbUrl = buildAdbUrl();
        // Null comes back when the host field is empty after trimming and stripping leading
        // slashes.
        if (null == adbUrl) {
            ToastHelper.showToast(context, context
                    .getResources().getString(R.string.adb_address_invalid),
                    Toast.LENGTH_LONG);
        } else {
            LoadingOverlay.show(context, R.string.adb_connecting_title,
                    R.string.adb_connecting_message);
            // The connection check and the settings writes run here, off the UI thread. Toasts and
            // the dismiss are posted through runOnUiThread, so context must be an Activity.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (!isValidPath(adbUrl)) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showToast(context, context
                                                .getResources().getString(R.string.adb_not_connected, FileUtils.getHostName(adbUrl)),
                                        Toast.LENGTH_LONG);

                            }
                        });

                        LoadingOverlay.dismiss();

                    } else {
                        // A blank name falls back to FileUtils.getDefaultName for the new URL.
                        String name = nameField.getText().toString().trim();
                        if (name.length() == 0) {
                            name = FileUtils.getDefaultName(adbUrl);
                        }

                        if (!editing) {
                            AppSettings.getInstance().addServer(adbUrl, name);

                        } else {
                            // Replace the old entry and carry its stored user over
                            String username = AppSettings.getInstance().getUsername(originalPath);
                            AppSettings.getInstance().putServer(adbUrl, name,
                                    AppSettings.getInstance().getServerAttributes(originalPath));
                            // Removal is skipped when the URL is unchanged, because putServer just
                            // wrote to that same key.
                            if (!adbUrl.equals(originalPath)) {
                                AppSettings.getInstance().removeServer(originalPath);
                            }

                            if (StringUtils.isNotEmpty(username)) {
                                AppSettings.getInstance().setUsername(adbUrl, username);
                            }
                        }
                        LoadingOverlay.dismiss();
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dialog.dismiss();
                                // the page shown (the server list) lists the device saved
                                FileExplorerActivity.refresh(true);
                            }
                        });
                    }
                }
            }).start();

        }
    }

    /**
     * The host field feeds the URL, followed by the port field when it is not empty and the host
     * names no port itself.
     */
    private String buildAdbUrl(){
        String server = hostField.getText().toString().trim();

        // Leading '/' and '\' characters are stripped one at a time, so "//host" becomes "host".
        // Input made only of slashes ends empty and returns null below.
        while (server.startsWith("/") || server.startsWith("\\")) {
            server = server.substring(1);
        }

        if (server.length() == 0) {
            return null;
        }

        String port = portField.getText().toString().trim();
        if (port.length() > 0 && server.indexOf(':') < 0) {
            server = server + ":" + port;
        }

        String url = "adb://" + server;

        char ch = url.charAt(url.length() - 1);
        if (ch != '/') {
            url += "/";
        }

        StringBuffer urlBuffer = new StringBuffer(url);

        url = urlBuffer.toString();


        return url;
    }

    public void show() {
        dialog.show();
    }
}
