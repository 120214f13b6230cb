package com.pelvorix.android.ui.pcs;

import android.content.Context;
import android.webkit.WebSettings;

import com.baidu.sapi2.SapiWebView;

/**
 * Prepares the vendor's login web view: its pages are scripted and keep state in DOM storage.
 */
public class SapiWebViewHelper {

	public static void setup(Context context, SapiWebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setSavePassword(false);
	}
}
