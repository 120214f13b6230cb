/*
 * Runs a background token fetch behind a progress dialog and turns its outcome into a stored PCS
 * token. show() sets handling, shows the dialog and starts the TaskRunner, which posts numbered
 * messages to the handler. Message 1 stores the first string of the result as pendingPath and
 * dismisses, message 2 hands the callback over to a SocialLoginDialog, and message 3 only shows a
 * toast. Any dismissal of the progress dialog clears handling and calls finishWithPath, which
 * saves and reports a non-null path or reports failure. Messages that arrive after dismissal are
 * dropped.
 */
package com.pelvorix.android.ui.pcs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.BaseDevicePage;

public class PcsAuthFlow {
    private Context context;
    private TaskRunner taskRunner;
    private PcsManager pcsManager;
    private AppSettings settings;
    private BaseDialog dialog;
    private OnCancelListener cancelListener;
    /**
     * True from show() until the progress dialog is dismissed; the handler ignores every message
     * outside that window.
     */
    private boolean handling = false;
    /**
     * Set only by message 1; if it stays null, finishWithPath treats the dismissal as a failure.
     */
    private String pendingPath = null;
    private SocialLoginDialog.ResultCallback callback;
    /**
     * When set, a successful path also stores the current time as the login time.
     */
    private boolean updateTime;
    /**
     * When set, the success toast is skipped; failure messages still show.
     */
    private boolean silent;

    public PcsAuthFlow(Context context) {
        this(context, false);
    }

    public PcsAuthFlow(Context context, boolean silent) {
        this(context, silent, false);
    }

    public PcsAuthFlow(Context context, boolean silent, boolean updateTime) {
        this.context = context;
        this.updateTime = updateTime;
        this.silent = silent;
        this.settings = AppSettings.getInstance();
        this.pcsManager = PcsManager.getInstance();
        this.taskRunner = new TaskRunner(this.context);
        // The handler field's initializer runs before this constructor body, so a non-null handler
        // is passed here.
        this.taskRunner.setHandler(this.handler);
        buildDialog();
    }

    /**
     * With a path, the login type is set to 2, the path becomes the token and onResult saves it
     * under "pcs_temp_mode"; with null, failure is reported only if a callback is still attached.
     */
    private void finishWithPath(String path) {

        if (path != null) {
            if (updateTime) {
                settings.setPcsLoginTime(System.currentTimeMillis());
            }
            if (pcsManager != null) {
                pcsManager.setLoginType(2);
                pcsManager.setToken(path);
            }
            onResult("pcs_temp_mode", path);
            if (!silent) {
                ToastHelper.showMessageIdIn(this.context, R.string.pcs_incapsulation_success, 0);
            }
        } else if (callback != null) {
            callback.onResult(false, null, null);
        }
    }

    private void saveSetting(String key, String token) {
        settings.putPcsToken(key, token);
    }

    private void buildDialog() {
        LayoutInflater inflater = InflaterProvider.from(this.context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.progress_box, null);
        TextView textView = (TextView) layout.findViewById(R.id.progress_message);
        textView.setText(R.string.msg_login_pcs);

        // The progress dialog is built once, and its dismiss listener is the single place where an
        // outcome is finished.
        this.dialog = new BaseDialog.Builder(this.context).setTitle(R.string.build_base_title).setContentView(layout).create();

        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                handling = false;
                // Cancelling a dialog also dismisses it, so a user cancel lands here with
                // pendingPath null and reports failure.
                finishWithPath(pendingPath);
            }

        });
        // A touch outside the dialog does not close it, so it stays up until the handler or a
        // cancel closes it.
        dialog.setCanceledOnTouchOutside(false);
    }

    private void startLoading() {
        this.taskRunner.start();
    }

    public void show() {
        // handling is set before the runner starts, so a message that arrives at once is not
        // dropped.
        handling = true;
        this.dialog.show();
        startLoading();

        if (StatisticsManager.getInstance() != null && !AppSettings.getInstance().hasPcsAccount()) {
        }
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        // The listener is also kept so that message 2 can pass it to the fallback login dialog.
        this.dialog.setOnCancelListener(cancelListener);
    }

    public void setCallback(SocialLoginDialog.ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * The token is saved under the mode key and reported before the explorer refresh, so a failing
     * page lookup, which is caught and ignored, cannot undo the result.
     */
    public void onResult(String mode, String token) {
        saveSetting(mode, token);
        settings.onTempModeSaved();

        if (callback != null) {
            callback.onResult(true, mode, token);
        }

        try {
            BaseDevicePage es = FileExplorerActivity.getInstance().getCurrentPage();
            AppSettings settings = AppSettings.getInstance();
            String fsPath = settings.getPath(com.pelvorix.android.pop.view.PathKeys.PCS_ROOT);
            fsPath = FileUtils.normalizePath(fsPath);
            // The refresh only happens when the current page's path matches the normalized PCS
            // root and both refresh switches are on.
            if (es != null && es.getPath() != null && FileUtils.isSamePath(fsPath, es.getPath())) {
                if (settings.isRefreshEnabled() && AppConfig.REFRESH_PCS_PAGE) {
                    es.refresh(true);
                }
            }
        } catch (Exception e) {

        }

    }


    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!handling)
                return;

            switch (msg.what) {
                case 1:
                    // The runner's result must be a String array with the path at index 0.
                    String[] result = (String[]) msg.obj;
                    pendingPath = result[0];
                    PcsAuthFlow.this.dismissDialog();
                    break;
                case 2:
                    SocialLoginDialog dialog = new SocialLoginDialog(PcsAuthFlow.this.context);
                    dialog.setCallback(callback);
                    dialog.setOnCancelListener(cancelListener);
                    // The callback is cleared before dismissDialog, so finishWithPath, seeing a
                    // null path and no callback, reports nothing; the login dialog now owns the
                    // result.
                    callback = null;
                    dialog.show();
                    // The runner's message is shown when one is given; otherwise a generic
                    // auth-failed text is shown.
                    if (msg.obj != null) {
                        ToastHelper.showToast(PcsAuthFlow.this.context, (String) msg.obj, Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.showMessageIdIn(PcsAuthFlow.this.context, R.string.pcs_auth_failed, Toast.LENGTH_SHORT);
                    }
                    PcsAuthFlow.this.dismissDialog();
                    break;
                case 3:
                    // Message 3 only shows text and leaves the dialog and the flow running.
                    if (msg.obj != null)
                        ToastHelper.showToast(PcsAuthFlow.this.context, (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }

    };

    public void dismissDialog() {
        dialog.dismiss();
    }
}
