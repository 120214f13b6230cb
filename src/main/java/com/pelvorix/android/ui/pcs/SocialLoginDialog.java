/*
 * A login dialog with a SAPI web view; it also defines ResultCallback, which the other login
 * classes report through. show() sets awaitingResult, loads the login page and registers itself
 * with PcsManager, and a success builds a login token, gives it to PcsManager unless quiet is set,
 * and dismisses. Each dismiss() goes through finishLogin(true), so a stored token is reported as
 * success and a missing one as failure. Social logins other than WEIXIN open SocialLoginActivity
 * with request code 1001, and the host activity must forward its result to onActivityResult.
 */
package com.pelvorix.android.ui.pcs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.SapiWebView.OnBackCallback;
import com.baidu.sapi2.SapiWebView.OnFinishCallback;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.SocialType;
import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.BaseDevicePage;

public class SocialLoginDialog extends PcsDialog {

	private Context context;

	// Login results.
	private String resultToken;
	// Auth result listener.
	private AuthorizationListener authListener;
	// Main page web view.
	private SapiWebView webView;

	// Quiet mode.
	private boolean quiet;

	private String channel;
	// Settings.
	private AppSettings settings;

	private PcsManager pcsManager;

	private String extra;

	private boolean awaitingResult;

	private boolean noTitle;

	/**
	 * success tells whether login worked; failures pass null for both key and result.
	 */
	public static interface ResultCallback {
		public void onResult(boolean success, String key, String result);
	}

	public SocialLoginDialog(Context context) {
		this(context, false, null);
	}

	public SocialLoginDialog(Context context, boolean quiet, String channel) {
		this(context, quiet, channel, false);
	}

	/**
	 * noTitle stops both the initial title and any later updateTitle calls.
	 */
	public SocialLoginDialog(Context context, boolean quiet, String channel, boolean noTitle) {
		super(context);
		this.noTitle = noTitle;
		FexApplication.init(context);
		this.context = context;
		this.quiet = quiet;
		this.channel = channel;
		this.settings = AppSettings.getInstance();
		this.pcsManager = PcsManager.getInstance();
		initialize();
	}

	private void saveToken(String tokenKey, String token) {
		if (!quiet) {
			settings.putPcsToken(tokenKey, token);
		}
	}

	void initialize() {

		// Built before setupView because setupView attaches it to the web view.
		authListener = new AuthorizationListener() {

			@Override
			public void onFailed(int code, String message) {
			}

			@Override
			public void onSuccess() {
				if (!awaitingResult) {
					return;
				}

				SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
				String name = sapiAccount.username;
				// The same username, email, uid fallback as registration: the first non-null,
				// non-empty value wins.
				if (name == null || (name != null && name.length() == 0)) {
					name = sapiAccount.email;
				}
				if (name == null || (name != null && name.length() == 0)) {
					name = sapiAccount.uid;
				}
				String bduss = sapiAccount.bduss + "\n" + name;
				String token = StringUtils.hash(bduss);
				String key = "login";
				key += (":" + token);
				// The key has the form "login:" plus the hash of bduss, a newline and the name,
				// and extra goes along with it.
				String returnToken = LoginTokenHelper.createLoginToken(SocialLoginDialog.this.context, key, quiet, channel, extra);
				// If not quiet mode, update PCS config.
				if (!quiet && pcsManager != null) {
					pcsManager.setLoginType(1);
					pcsManager.setToken(returnToken);
				}

				// Set before dismiss so finishLogin reports this token as success.
				resultToken = returnToken;
				SocialLoginDialog.this.dismiss();

			}
		};
		setupView();
	}

	public void setExtra(String data, String extra) {
		// Only the second argument is kept.
		this.extra = extra;
	}

	public void showLoginPage(String extraMsg, String username, boolean isThirdPartner) {
		show();
	}

	public void reloadAndShow(boolean islogOut) {
		webView.loadLogin();
		show();
	}

	/**
	 * The third argument is the result code; the web view gets the arguments as request, result,
	 * intent. For request 1001, result 1001 runs onSuccess and 1002 runs onFailed with the
	 * intent's code and message.
	 */
	public void onActivityResult(int requestCode, Intent intent, int resultCode) {
		webView.onAuthorizedResult(requestCode, resultCode, intent);
		if (requestCode == 1001) {
			if (resultCode == 1001) {
				authListener.onSuccess();
			}
			if (resultCode == 1002) {
				authListener.onFailed(intent.getIntExtra("result_code", -100), intent.getStringExtra("result_msg"));
			}
		}
	}

	public void updateTitle(int progress, String title) {
		// The title changes only in quiet mode, for a non-null title, when noTitle is false.
		if (quiet && title != null && !noTitle) {
			setTitle(title);
		}

	}

	@Override
	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	/**
	 * dismiss passes a null key; a null token reports failure and saves nothing.
	 */
	private void onLoginResult(String key, String token) {
		if (token != null) {
			saveToken(key, token);
			settings.onLoginSaved();
			if (callback != null) {
				callback.onResult(true, key, token);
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

	/**
	 * With status false nothing is reported; the token is cleared and the dialog closes either
	 * way.
	 */
	private void finishLogin(boolean status) {
		awaitingResult = false;
		if (status) {
			onLoginResult(null, resultToken);
		}
		resultToken = null;
		// super.dismiss() is used here because calling this class's dismiss would call finishLogin
		// again.
		super.dismiss();
	}

	protected void setupView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.pcs_sapi_webview, null);
		LinearLayout wrapper = new LinearLayout(context);
		// The web view is wrapped in a new LinearLayout at wrap-content size, and the wrapper
		// becomes the content.
		wrapper.addView(rootView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setContentView(wrapper);

		webView = (SapiWebView) rootView.findViewById(R.id.sapi_webview);
        SapiWebViewHelper.setup(context, webView);

		// Back moves through the page history and dismisses only when it cannot go back, which
		// reports the current result.
		webView.setOnBackCallback(new OnBackCallback() {
			@Override
			public void onBack() {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					dismiss();
				}
			}
		});

		webView.setOnFinishCallback(new OnFinishCallback() {
			@Override
			public void onFinish() {
				dismiss();
			}
		});

		webView.setSocialLoginHandler(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages for WEIXIN are not forwarded to the activity from here.
				if (msg.what != SocialType.WEIXIN.getType()) {
					// Social login is skipped when the SAPI configuration is not available.
					try {
						// If reading the SAPI configuration throws anything, the social login is
						// dropped and no activity starts.
						SapiAccountManager.getInstance().getSapiConfiguration();
					} catch (Throwable e) {
						return;
					}
					Intent intent = new Intent(context, SocialLoginActivity.class);
					// The request code 1001 matches the check in onActivityResult.
					intent.putExtra("social_type", SocialType.getSocialType(msg.what));
					((Activity) context).startActivityForResult(intent, 1001);
				}
			}
		});

		webView.setAuthorizationListener(authListener);
		if (!noTitle)
			setTitle(R.string.login_pcs_new);
	}

	@Override
	public void dismiss() {
		// Every dismissal, whether from back, page finish or success, reports through
		// finishLogin(true).
		finishLogin(true);
	}

	@Override
	public void setOnCancelListener(OnCancelListener listener) {

	}


	@Override
	public void show() {
		// Set before the page loads so a success that comes at once is still accepted.
		awaitingResult = true;
		webView.loadLogin();
		pcsManager.setLoginDialog(this);
		super.show();
	}
}
