/*
 * Shows the registration page in a SAPI web view inside a dialog and turns a successful
 * registration into a stored login token. show() sets awaitingResult and loads the page, and the
 * auth listener then builds the token from the session, gives it to PcsManager unless quiet is
 * set, and dismisses. dismiss() always passes resultToken to onRegisterResult, so closing without
 * a success reports failure. When the web page signals finish, a BindingDialog in bound mode opens
 * over this dialog with the same callback.
 */
package com.pelvorix.android.ui.pcs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.SapiWebView.OnFinishCallback;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.BaseDevicePage;

import app.filetask.FileSystemRegistry;

public class RegisterDialog extends PcsDialog {

	private Context context;

	/**
	 * Holds the token from the last success until dismiss reports it and clears it.
	 */
	private String resultToken;

	private boolean quiet = false;

	private AuthorizationListener authListener;

	private SapiWebView webView;

	private AppSettings settings;
	private PcsManager pcsManager;
	private BindingDialog cancelDialog;
	private String channel;
	/**
	 * True from show() until dismiss(); a success that arrives outside that window is ignored.
	 */
	private boolean awaitingResult;

	public RegisterDialog(Context context) {
		this(context, true);
	}

	public RegisterDialog(Context context, boolean showDialog) {
		super(context);
		this.context = context;
		this.settings = AppSettings.getInstance();
		this.pcsManager = PcsManager.getInstance();
		FexApplication.init(context);
		// setupView runs from the constructor, so webView exists before show() loads a page into
		// it.
		init();
	}

	protected void setupView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View webViewRoot = inflater.inflate(R.layout.pcs_sapi_webview, null);
		View superView = inflater.inflate(R.layout.pcs_sapi_webview_layout, null);
		((ViewGroup) superView.findViewById(R.id.sapi_basedialog)).addView(webViewRoot);
		setContentView(superView);

		webView = (SapiWebView) webViewRoot.findViewById(R.id.sapi_webview);
        SapiWebViewHelper.setup(context, webView);
		// Finishing the page opens the binding prompt instead of closing this dialog.
		webView.setOnFinishCallback(new OnFinishCallback() {
			@Override
			public void onFinish() {
				showBindDialog();
			}
		});

		authListener = new AuthorizationListener() {

			@Override
			public void onFailed(int code, String message) {
			}

			@Override
			public void onSuccess() {
				if (!awaitingResult) {
					return;
				}

				if (settings.getSetupMark() == null) {
					settings.saveSetupMark();
					String path = StorageConfig.getRootPath();
					if (!path.endsWith("/")) {
						path += "/";
					}
					FileSystemRegistry.getInstance().notifyChanged(path + "*", 0);
				}

				settings.setPcsUser((String) null);

				if (cancelDialog != null) {
					cancelDialog.dismiss();
				}

				if (StatisticsManager.getInstance() != null) {
				}

				SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
				// The display name falls back from username to email to uid, taking the first that
				// is non-null and non-empty.
				String name = sapiAccount.username;
				if (name == null || name.length() == 0) {
					name = sapiAccount.email;
				}
				if (name == null || name.length() == 0) {
					name = sapiAccount.uid;
				}
				// The key is "login:" followed by the hash of the session's bduss, a newline and
				// the chosen name.
				String bduss = sapiAccount.bduss + "\n" + name;
				String stoken = StringUtils.hash(bduss);
				String key = "login";
				key += (":" + stoken);
				String token = LoginTokenHelper.createLoginToken(context, key, quiet, channel, null);

				if (!quiet && pcsManager != null) {
					pcsManager.setLoginType(1);
					pcsManager.setToken(token);
				}

				// Set before dismiss() because dismiss reads and reports it.
				resultToken = token;
				dismiss();
			}
		};
		webView.setAuthorizationListener(authListener);
		setTitle(R.string.pcs_register);
	}

	private void showBindDialog() {
		// This dialog is the prompt's parent, so cancelling the prompt cancels this dialog, whose
		// dismiss then reports its own result.
		cancelDialog = new BindingDialog(context, RegisterDialog.this);
		cancelDialog.showBound();
		cancelDialog.setCallback(callback);
		cancelDialog.show();
	}

	/**
	 * dismiss passes a null key, so a token is saved and reported under a null key; a null token
	 * reports failure.
	 */
	private void onRegisterResult(String key, String token) {
		if (token != null) {
			saveToken(key, token);
			settings.onLoginSaved();
			if (callback != null) {
				callback.onResult(true, key, token);
			}

			if (StatisticsManager.getInstance() != null) {
			}

			try {
				BaseDevicePage es = FileExplorerActivity.getInstance().getCurrentPage();
				AppSettings settings = AppSettings.getInstance();
				String fsPath = settings.getPath(com.pelvorix.android.pop.view.PathKeys.PCS_ROOT);
				fsPath = FileUtils.normalizePath(fsPath);
				if (es != null && es.getPath() != null && FileUtils.isSamePath(fsPath, es.getPath())) {
					if (settings.isRefreshEnabled() && AppConfig.REFRESH_PCS_PAGE) {
						es.refresh(true);
					}
				}
			} catch (Exception e) {

			}
		} else {
			if (callback != null) {

				callback.onResult(false, null, null);
			}
		}
	}

	private void saveToken(String key, String token) {
		// In quiet mode the token is still reported but not stored in settings.
		if (!quiet) {
			settings.putPcsToken(key, token);
		}
	}

	void init() {
		setupView();
	}

	public void showWithFlag(boolean showDialog) {
		show();
	}

	@Override
	public void dismiss() {
		// awaitingResult is cleared first so a late success is ignored, and the token is reported
		// and cleared before the dialog closes.
		awaitingResult = false;
		onRegisterResult(null, resultToken);
		resultToken = null;
		super.dismiss();
	}

	@Override
	public void show() {
		// Set before the page loads so a fast success is still accepted.
		awaitingResult = true;
		webView.loadRegist();
		super.show();
	}

}
