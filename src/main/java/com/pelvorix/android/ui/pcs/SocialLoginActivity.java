/*
 * Runs a single social login in a full-screen SAPI web view and returns the outcome as an activity
 * result: 1001 on success, or 1002 with "result_code" and "result_msg" extras on failure. The
 * social type comes from the "social_type" extra, and SocialLoginDialog starts this activity with
 * request code 1001 and relays the result to its own listener.
 */
package com.pelvorix.android.ui.pcs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.SapiWebView.OnBackCallback;
import com.baidu.sapi2.SapiWebView.OnFinishCallback;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.SocialType;
import com.pelvorix.android.pop.R;

public class SocialLoginActivity extends Activity {

	private SocialType socialType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pcs_sapi_webview);
		socialType = (SocialType) getIntent().getSerializableExtra("social_type");
		if (socialType == null) {
			finish();
		}
		startLogin();
	}

	protected void startLogin() {

		final SapiWebView webView = (SapiWebView) findViewById(R.id.sapi_webview);
        SapiWebViewHelper.setup(this, webView);
		// Back moves through the web view's history first and closes the activity only when there
		// is nothing left.
		webView.setOnBackCallback(new OnBackCallback() {
			@Override
			public void onBack() {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		webView.setOnFinishCallback(new OnFinishCallback() {
			@Override
			public void onFinish() {
				finish();
			}
		});

		webView.setAuthorizationListener(new AuthorizationListener() {

			@Override
			public void onSuccess() {
				setResult(1001);
				finish();
			}

			@Override
			public void onFailed(int code, String message) {
				Intent intent = new Intent();
				intent.putExtra("result_code", code);
				intent.putExtra("result_msg", message);
				// The extras are read by SocialLoginDialog.onActivityResult, which falls back to
				// -100 when no code is present.
				setResult(1002, intent);
				finish();
			}

		});
		webView.loadSocialLogin(socialType, true);
	}

}
