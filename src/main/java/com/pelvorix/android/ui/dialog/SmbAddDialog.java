/*
 * Collects an SMB share path, an optional domain, a username, a password and a display name,
 * checks that the server can be reached, and saves it to AppSettings. It either adds a new entry
 * or replaces an edited one. The constructors inflate the form, optionally fill it from an
 * existing URL (which turns on edit mode), and then build the BaseDialog whose OK button runs
 * submit. submit validates the input, builds the URL with buildSmbUrl and probes the server on a
 * background thread, going back to the UI thread for toasts, the listener and dismissal.
 */
package com.pelvorix.android.ui.dialog;

import android.widget.Toast;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.filetask.EventTracker;
import app.filetask.LoadingOverlay;
import app.filetask.SmbServerChecker;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.unlock.LockPrefs;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SmbAddDialog {
    OnServerAddedListener listener;
    private Context context;
    private EditText hostInput = null;
    private EditText pathInput = null;
    private EditText userInput = null;
    private EditText passwordInput = null;
    private EditText nameInput = null;
    private TextView helpLink = null;
    private CheckBox anonymousCheck = null;
    private View contentView;
    private BaseDialog dialog;
    /**
     * True when the dialog was opened on an existing server. submit then replaces originalPath
     * instead of adding a new entry.
     */
    private boolean editMode = false;
    private String originalPath;
    /**
     * Anonymous access disables user, password and domain. Their text is kept, but buildSmbUrl
     * ignores all three while the box is checked.
     */
    private android.widget.CompoundButton.OnCheckedChangeListener checkedChangeListener = new android.widget.CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(
                CompoundButton buttonView, boolean isChecked) {
            if (anonymousCheck.isChecked()) {
                userInput.setEnabled(false);
                passwordInput.setEnabled(false);
                hostInput.setEnabled(false);
            } else {
                userInput.setEnabled(true);
                passwordInput.setEnabled(true);
                hostInput.setEnabled(true);
            }
        }
    };

    public SmbAddDialog(Context context) {
        this.context = context;
        this.initViews();
        this.buildDialog();
    }

    public SmbAddDialog(Context context, String path, String name) {
        this.context = context;
        this.initViews();
        this.fillFields(path, name);
        this.buildDialog();
    }

    /**
     * The underline and the click span both cover the full string, so the whole help text looks
     * and acts as one tappable link. The LinkMovementMethod set in initViews is what delivers taps
     * to the span.
     */
    private SpannableString createLinkText(String s) {
        SpannableString spannablestring = new SpannableString(s);
        // Applied over the whole text.
        spannablestring.setSpan(new UnderlineSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannablestring.setSpan(new HelpLinkSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannablestring;
    }

    /**
     * Runs before buildDialog in the editing constructor. A null path leaves the form blank and
     * editMode false.
     */
    private void fillFields(String path, String name) {
        this.originalPath = path;
        if (path == null) {
            return;
        }
        if (path != null) {
            editMode = true;
            String servers = null;
            String host = null;
            if (FileUtils.isSmbPath(path)) {
                servers = FileUtils.getPathWithoutCredentials(path);
                // drop the "smb://" prefix and a trailing slash
                if (servers.charAt(servers.length() - 1) == 47)
                    servers = servers.substring(6, servers.length() - 1);
                else
                    servers = servers.substring(6);
            }
            // The URL's domain goes into the field named host, which buildSmbUrl later writes back
            // as the domain before the username.
            host = FileUtils.getSmbDomain(path);
            if (host != null) {
                hostInput.setText(host);
            }
            pathInput.setText(servers);
            String user = FileUtils.getUsername(path);
            String pass = FileUtils.getPassword(path);
            // No username means the entry was anonymous, so the box is checked, which also
            // disables the credential fields.
            if (user != null && user.length() > 0) {
                userInput.setText(user);
                anonymousCheck.setChecked(false);
            } else {
                anonymousCheck.setChecked(true);
            }
            if (pass != null && pass.length() > 0) {
                passwordInput.setText(pass);
            }
            if (name != null && name.length() > 0) {
                nameInput.setText(name);
            }
            // A server with a tag keeps its name and path locked. Only the credentials and domain
            // stay editable, and submit copies the tag onto the new URL.
            if (StringUtils.isNotEmpty(AppSettings.getInstance().getServerTag(originalPath))) {
                Resources res = context.getResources();
                int color = res.getColor(R.color.pref_summary_text_color_disabled);
                nameInput.setTextColor(color);
                nameInput.setEnabled(false);
                pathInput.setTextColor(color);
                pathInput.setEnabled(false);
            }
        }
    }

    private void initViews() {
        this.contentView = InflaterProvider.from(context).inflate(R.layout.smb_add_dualog, null);
        this.hostInput = (EditText) contentView.findViewById(R.id.host);
        this.pathInput = (EditText) contentView.findViewById(R.id.path);
        this.userInput = (EditText) contentView.findViewById(R.id.user);
        this.passwordInput = (EditText) contentView.findViewById(R.id.password);
        this.anonymousCheck = (CheckBox) contentView.findViewById(R.id.anonymous);
        this.nameInput = (EditText) contentView.findViewById(R.id.name);
        this.helpLink = (TextView) contentView.findViewById(R.id.help);
        String s = context.getResources().getString(R.string.smb2_help);
        helpLink.setText(createLinkText(s));
        helpLink.setMovementMethod(LinkMovementMethod.getInstance());
        // The form starts non-anonymous. fillFields may check the box afterwards for an entry
        // without a username.
        this.anonymousCheck.setOnCheckedChangeListener(checkedChangeListener);
        this.anonymousCheck.setChecked(false);
        pathInput.requestFocus();
        updateHelpVisibility();
    }

    private void updateHelpVisibility() {
        // The help link is hidden once the SMB2 lock is unlocked.
        if (!LockPrefs.isLocked("lock_SMB2", true))
            helpLink.setVisibility(View.GONE);
        else
            helpLink.setVisibility(View.VISIBLE);
    }

    private void buildDialog() {
        this.dialog = new BaseDialog.Builder(context).setContentView(contentView).setConfirmButton(R.string.dialog_ok, new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                submit();
            }
        }).setCancelButton(R.string.dialog_cancel, new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setTitle(R.string.dialog_smb_add_new_smb_path).create();
    }

    private void submit() {
        EventTracker.getInstance().logEvent("lan", "create", false);
        // A username is required unless the entry is anonymous. Because it is checked here, a null
        // from buildSmbUrl below can only mean the path field was empty.
        if (!anonymousCheck.isChecked()) {
            String user = userInput.getText().toString().trim();
            if (user == null || user.length() == 0) {
                ToastHelper.showToast(context, context.getResources().getString(R.string.auth_enter_username), Toast.LENGTH_LONG);
                return;
            }
        }
        final String url = buildSmbUrl();
        if (url == null) {
            ToastHelper.showToast(context, context.getResources().getString(R.string.error_host_empty), Toast.LENGTH_LONG);
            return;
        }
        // The overlay stays up while the background check runs. Each of the three outcomes below
        // dismisses it.
        LoadingOverlay.show(context, R.string.progress_loading, R.string.network_access_warning_message);
        (new Thread(new Runnable() {
            public void run() {
                // A result of -1 shows the not-a-network-path toast and -2 the
                // authentication-failure toast. Any other value is treated as success.
                int result = SmbServerChecker.checkServer(url);
                if (result == -1) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            ToastHelper.showToast(context,
                                    context.getResources().getString(R.string.not_network_path), Toast.LENGTH_LONG);
                        }
                    });
                    LoadingOverlay.dismiss();
                    return;
                }
                if (result == -2) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            ToastHelper.showToast(context,
                                    context.getResources().getString(R.string.auth_fail), Toast.LENGTH_LONG);
                        }
                    });
                    LoadingOverlay.dismiss();
                    return;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        SmbServerChecker.onServerVerified(url);
                    }
                });
                // A blank name falls back to one derived from the URL by FileUtils.getDisplayName.
                String name = nameInput.getText().toString().trim();
                if (name.length() == 0) {
                    name = FileUtils.getDisplayName(url);
                }
                if (!editMode) {
                    AppSettings.getInstance().addServer(url, name);
                } else {
                    // replace the old entry, keeping its position and tag
                    String tag = AppSettings.getInstance().getServerTag(originalPath);
                    // Both lookups run before removeServer, while originalPath is still listed.
                    // The tag is copied onto the new URL only if it is non-empty.
                    int position = AppSettings.getInstance().getServerPosition(originalPath);
                    AppSettings.getInstance().removeServer(originalPath);
                    AppSettings.getInstance().addServerAt(url, name, position);
                    if (StringUtils.isNotEmpty(tag)) {
                        AppSettings.getInstance().setServerTag(url, tag);
                    }
                }
                LoadingOverlay.dismiss();
                StatisticsManager.getInstance().reportEvent("ensmbli");
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // This runs on the UI thread after the settings are saved, so the listener
                        // already sees the new or replaced entry.
                        if (listener != null) {
                            listener.onServerAdded(url);
                        }
                        dialog.dismiss();
                    }
                });
            }
        })).start();
    }

    /**
     * Returns null for an empty path or, when not anonymous, an empty username. Otherwise it
     * returns an smb URL ending in a slash. If FileUtils.isCompleteSmbUrl accepts the bare URL,
     * that URL is returned at once without the form's credentials or the trailing slash.
     */
    private String buildSmbUrl() {
        String path = pathInput.getText().toString().trim();
        while (path.startsWith("/") || path.startsWith("\\"))
            path = path.substring(1);
        if (path.length() == 0)
            return null;
        String host = hostInput.getText().toString().trim();
        if (host != null && host.length() == 0)
            host = null;
        String url = "smb://" + path;
        if (FileUtils.isCompleteSmbUrl(url)) {
            return url;
        }
        if (url.charAt(url.length() - 1) != '/') {
            url = url + "/";
        }
        StringBuffer urlBuf = new StringBuffer(url);
        if (!anonymousCheck.isChecked()) {
            String user = userInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            if (user == null || user.length() == 0) {
                ToastHelper.showToast(context, context.getResources().getString(R.string.auth_enter_username), Toast.LENGTH_LONG);
                return null;
            }
            // credentials go right after the "smb://" prefix
            if (host == null) {
                urlBuf.insert(6, FileUtils.encodeUrlPart(user) + ":" + FileUtils.encodeUrlPart(password) + "@");
            } else {
                urlBuf.insert(6, FileUtils.encodeUrlPart(host) + ";" + FileUtils.encodeUrlPart(user) + ":" + FileUtils.encodeUrlPart(password) + "@");
            }
        }
        return urlBuf.toString();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void setOnServerAddedListener(OnServerAddedListener listener) {
        this.listener = listener;
    }

    public interface OnServerAddedListener {
        void onServerAdded(String s);
    }

    /**
     * Covers the whole help text. A tap opens the SMB help dialog for the server screen and
     * reports the click with from=server.
     */
    private class HelpLinkSpan extends ClickableSpan implements View.OnClickListener {
        private HelpLinkSpan() {
        }

        @Override
        public void onClick(View v) {
            (new SmbHelpDialog(context, "server")).showDialog();
            reportHelpClick();
        }

        private void reportHelpClick() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("from", "server");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatisticsManager.getInstance().reportEventWithParams("SMB2_machelp_click", obj);
        }
    }
}
