package com.pelvorix.android.ui.pcs;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.FileUtils;

/**
 * The vendor cloud session: its token and how it was obtained (1 a full login, 2 a temporary
 * trial account), kept in the app settings.
 */
public class PcsManager {

	private static PcsManager instance;

	private int loginType;

	private SocialLoginDialog loginDialog;

	public static synchronized PcsManager getInstance() {
		if (instance == null) {
			instance = new PcsManager();
		}
		return instance;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setToken(String token) {
		AppSettings.getInstance().putPcsToken(loginType == 2 ? "pcs_temp_mode" : "login", token);
		if (loginType == 2) {
			AppSettings.getInstance().onTempModeSaved();
		} else {
			AppSettings.getInstance().onLoginSaved();
		}
	}

	public String getToken() {
		return AppSettings.getInstance().getPcsToken();
	}

	/** The sign-in dialog now open; its callback gets the sign-in's outcome. */
	public void setLoginDialog(SocialLoginDialog loginDialog) {
		this.loginDialog = loginDialog;
	}

	public SocialLoginDialog.ResultCallback getResultCallback() {
		return this.loginDialog == null ? null : this.loginDialog.callback;
	}

	// A sign-in dialog is open and has no outcome yet.
	public boolean isLoggingIn() {
		return this.loginDialog != null && this.loginDialog.isShowing();
	}

	public boolean isLoggedIn() {
		return getToken() != null;
	}

	/** The cloud's own root: the app's folder on the cloud disk. */
	public String getRootPath() {
		return FileUtils.getAppRoot();
	}
}
