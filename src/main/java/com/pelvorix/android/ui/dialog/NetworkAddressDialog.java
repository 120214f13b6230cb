/*
 * Shows a dialog where the user picks a protocol and types an address, then normalizes the address
 * and hands the protocol type and final string to an OnAddressSubmitListener. The constructor
 * inflates a ProtocolInputView, whose button opens a ProtocolChooser that writes the chosen type
 * back into the view. The confirm handler validates by type: 1 and 3 get an http or https scheme,
 * 2 must be a local path, and 4 becomes an smb URL with stored credentials filled in. Callers set
 * the listener with setListener before show.
 */
package com.pelvorix.android.ui.dialog;

import android.widget.Toast;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.InflatedView;
import com.pelvorix.fs.FsEntry;

import java.util.ArrayList;
import java.util.Iterator;

public class NetworkAddressDialog {
    /**
     * Called from the confirm handler without a null check, so it has to be set before the user
     * presses OK.
     */
    OnAddressSubmitListener listener;
    private BaseDialog dialog;
    private Context context;

    public NetworkAddressDialog(Context context) {
        this.context = context;
        // ProtocolInputView takes an Activity, so the context given here must be one or the cast
        // throws ClassCastException.
        buildDialog(new ProtocolInputView((Activity) context));
    }

    // fills in credentials from stored passwords or known servers on the same host
    private String withStoredCredentials(String path) {
        try {
            String password = FileUtils.getPassword(path);
            String host = FileUtils.getHost(path);
            String username = FileUtils.getUsername(path);
            // The lookup runs only when the password or the username is missing, and a path that
            // has both is returned as is. smbPath is the part after the host, reused when the URL
            // is rebuilt.
            if (password == null || password.length() <= 0 || username == null || username.length() <= 0) {
                String smbPath = FileUtils.getRemotePath(path, 1);
                // A username that is already present is tried first against the passwords stored
                // for this host.
                if (username != null && username.length() > 0) {
                    String storedPassword = AppSettings.getInstance().findPassword(username, host, 1, null);
                    if (storedPassword != null && storedPassword.length() > 0) {
                        return "smb://" + username + ":" + storedPassword + "@" + host + smbPath;
                    }
                }
                // If no stored password was found, the first saved SMB server whose host matches
                // case-insensitively supplies both username and password, replacing any username
                // that was typed.
                ArrayList<FsEntry> smbBookmarks = new ArrayList<>();
                AppSettings.getInstance().loadSmbServers(smbBookmarks);
                if (smbBookmarks.size() > 0) {
                    Iterator<FsEntry> it = smbBookmarks.iterator();
                    while (it.hasNext()) {
                        FsEntry entity = it.next();
                        String entityPassword = FileUtils.getPassword(entity.getPath());
                        String entityHost = FileUtils.getHost(entity.getPath());
                        String entityUser = FileUtils.getUsername(entity.getPath());
                        if (entityHost.equalsIgnoreCase(host)) {
                            return "smb://" + entityUser + ":" + entityPassword + "@" + host + smbPath;
                        }
                    }
                    return path;
                }
                return path;
            }
            return path;
        } catch (Exception e) {
            return path;
        }
    }

    private void buildDialog(final ProtocolInputView inputView) {
        dialog = new BaseDialog.Builder(context)
                .setContentView(inputView.getRootView())
                .setConfirmButton(R.string.dialog_ok, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String path = inputView.getAddress();
                        // An empty field is rejected with a toast before any protocol handling.
                        if (path == null || "".equals(path)) {
                            ToastHelper.showToast(context, context.getText(R.string.network_address_format_invalid), Toast.LENGTH_LONG);
                            return;
                        }
                        // Backslashes become forward slashes first, so a Windows-style \\srv\share
                        // is handled like //srv/share by the checks below.
                        path = path.replace("\\", "/");
                        // For http (1) and https (3) the first dot must be neither the first nor
                        // the last character: "a.b" has its dot at index 1 of length 3 and gets a
                        // scheme, while ".b" and "a." are refused. Input that FileUtils.isHttpUrl
                        // already accepts passes through unchanged.
                        if ((1 == inputView.getProtocolType() || 3 == inputView.getProtocolType()) && !FileUtils.isHttpUrl(path)) {
                            int index = path.indexOf(".");
                            if (index <= 0 || index >= path.length() - 1) {
                                ToastHelper.showToast(context, context.getText(R.string.network_address_format_invalid), Toast.LENGTH_LONG);
                                return;
                            } else if (1 == inputView.getProtocolType()) {
                                path = "http://" + path;
                            } else {
                                path = "https://" + path;
                            }
                        } else if (2 == inputView.getProtocolType() && !FileUtils.isLocalPath(path)) {
                            ToastHelper.showToast(context, context.getText(R.string.network_address_format_invalid), Toast.LENGTH_LONG);
                            return;
                        } else if (4 == inputView.getProtocolType()) {
                            if (path.startsWith("//")) {
                                path = path.substring(2);
                            }
                            if (!FileUtils.isSmbPath(path)) {
                                path = "smb://" + path;
                            }
                            if (!path.endsWith("/")) {
                                path = path + "/";
                            }
                            path = withStoredCredentials(path);
                        }
                        // The reported type is the one chosen in the view, and the dialog is
                        // dismissed only after the listener returns.
                        listener.onAddressSubmitted(inputView.getProtocolType(), path);
                        dialog.dismiss();
                    }
                })
                .setCancelButton(R.string.dialog_cancel, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setTitle(R.string.dialog_network_address);
    }

    public NetworkAddressDialog setListener(OnAddressSubmitListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public interface OnAddressSubmitListener {
        void onAddressSubmitted(int protocolType, String address);
    }

    /**
     * Holds the current protocol type, starting at 1 (http), and keeps the protocol button's label
     * in step with it.
     */
    class ProtocolInputView extends InflatedView {
        private int protocolType = 1;
        Button protocolButton;
        ProtocolChooser protocolChooser;
        private View.OnClickListener protocolClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                protocolChooser.show();
            }
        };

        public ProtocolInputView(Activity context) {
            super(context);
            setup(context);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.popup_new_network_address;
        }

        public void setup(Activity context) {
            // The chooser gets the current type so its list opens with that entry checked. Its
            // callback updates both the stored type and the button text.
            protocolChooser = new ProtocolChooser(context, protocolType, new ProtocolChooser.OnProtocolSelectedListener() {
                public void onSelected(int protocolType, String label) {
                    ProtocolInputView.this.protocolType = protocolType;
                    protocolButton.setText(label);
                }
            });
            protocolButton = (Button) findView(R.id.protocol);
            protocolButton.setText(protocolChooser.labelFor(protocolType));
            protocolButton.setOnClickListener(protocolClickListener);
        }

        protected String getAddress() {
            return ((EditText) findView(R.id.address)).getText().toString();
        }

        protected int getProtocolType() {
            return protocolType;
        }
    }
}
