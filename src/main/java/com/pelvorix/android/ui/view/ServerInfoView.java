package com.pelvorix.android.ui.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.InflatedView;

/**
 * The form of an FTP, SFTP, FTPS or WebDAV server: address, port, folder, account and display
 * name. Confirming saves the server as "protocol://user:password@host:port/folder" (or replaces
 * the edited one) and reports Boolean.TRUE to the listener; a form without a host stays open.
 */
public class ServerInfoView extends InflatedView {
    private final String protocol;
    private final String originalServer;
    private final EditText hostInput;
    private final EditText portInput;
    private final EditText pathInput;
    private final EditText userInput;
    private final EditText passwordInput;
    private final EditText nameInput;
    private final CheckBox anonymousCheck;

    public final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = buildUrl();
            if (url == null) {
                ToastHelper.showMessageIdIn(getContext(), R.string.error_host_empty, Toast.LENGTH_LONG);
                return;
            }
            String name = nameInput.getText().toString().trim();
            if (name.length() == 0) {
                name = FileUtils.getDefaultName(url);
            }
            AppSettings settings = AppSettings.getInstance();
            if (originalServer == null) {
                settings.addServer(url, name);
            } else {
                String attributes = settings.getServerAttributes(originalServer);
                settings.removeServer(originalServer);
                settings.putServer(url, name, attributes);
            }
            if (listener != null) {
                listener.onEvent(Boolean.TRUE);
            }
        }
    };

    public ServerInfoView(Activity activity, String protocol) {
        this(activity, protocol, null, null);
    }

    // Edits the saved server originalServer, shown as address.
    public ServerInfoView(Activity activity, String address, String originalServer) {
        this(activity, FileUtils.getProtocol(address), address, originalServer);
    }

    private ServerInfoView(Activity activity, String protocol, String address, String originalServer) {
        super(activity);
        this.protocol = protocol;
        this.originalServer = originalServer;
        this.hostInput = findView(R.id.server);
        this.portInput = findView(R.id.port);
        this.pathInput = findView(R.id.path);
        this.userInput = findView(R.id.username);
        this.passwordInput = findView(R.id.password);
        this.nameInput = findView(R.id.name);
        this.anonymousCheck = findView(R.id.anonymous);
        this.portInput.setHint(String.valueOf(getDefaultPort(protocol)));
        this.anonymousCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                userInput.setEnabled(!checked);
                passwordInput.setEnabled(!checked);
            }
        });
        if (address != null) {
            this.fill(address);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.server_info_view;
    }

    private static int getDefaultPort(String protocol) {
        if ("sftp".equals(protocol)) {
            return 22;
        }
        return "webdav".equals(protocol) ? 80 : 21;
    }

    private void fill(String address) {
        String hostAndPort = FileUtils.getHostAndPort(address);
        this.hostInput.setText(FileUtils.getHost(address));
        if (hostAndPort != null && hostAndPort.contains(":")) {
            this.portInput.setText(hostAndPort.substring(hostAndPort.lastIndexOf(':') + 1));
        }
        String folder = FileUtils.getRemotePath(address, 0);
        this.pathInput.setText(folder.length() > 1 ? folder.substring(1) : "");
        String user = FileUtils.getUsername(address);
        this.anonymousCheck.setChecked(TextUtils.isEmpty(user));
        if (!TextUtils.isEmpty(user)) {
            this.userInput.setText(user);
            String password = FileUtils.getPassword(address);
            this.passwordInput.setText(password == null ? "" : password);
        }
    }

    private String buildUrl() {
        String host = this.hostInput.getText().toString().trim();
        if (host.length() == 0) {
            return null;
        }
        StringBuilder url = new StringBuilder(this.protocol).append("://");
        String user = this.userInput.getText().toString().trim();
        if (!this.anonymousCheck.isChecked() && user.length() > 0) {
            url.append(FileUtils.encodeUrlPart(user)).append(':')
                    .append(FileUtils.encodeUrlPart(this.passwordInput.getText().toString())).append('@');
        }
        url.append(host);
        String port = this.portInput.getText().toString().trim();
        if (port.length() > 0) {
            url.append(':').append(port);
        }
        String folder = this.pathInput.getText().toString().trim();
        while (folder.startsWith("/")) {
            folder = folder.substring(1);
        }
        url.append('/').append(folder);
        if (folder.length() > 0 && !folder.endsWith("/")) {
            url.append('/');
        }
        return url.toString();
    }
}
