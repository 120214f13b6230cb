/*
 * Wraps WebView setup and teardown. configureSettings and allowFileAccess set WebSettings flags,
 * and dispatchLifecycle routes pause, resume and destroy to the WebView. destroyWebView hides the
 * view and runs the destroy path before invoking the callback.
 */
package com.elderix.sdk.ui.viewability;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebViewHelper {

	public static interface DestroyCallback {
		public void onComplete();
	}

	private boolean supportsZoom;

	public WebViewHelper() {
		// The flag marks API 11 or later; it gates both the zoom-controls call and the direct
		// lifecycle calls.
		supportsZoom = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Calls a public no-argument WebView method by name; any Error or Exception is swallowed, so a
	 * method that is missing does nothing.
	 */
	private void invokeWebViewMethod(WebView webView, String method) {
		try {
			Method m = Class.forName("android.webkit.WebView").getMethod(method, (Class[])null);
			m.invoke(webView, (Object[])null);
		} catch (Error e) {
			// method not available on this platform
		} catch (Exception e) {
			// reflective call failed; ignored
		}
	}

	public void destroyWebView(final Handler handler, final WebView webView, final DestroyCallback callback) {
		// Returns without invoking the callback when the WebView or its settings is null.
		if(webView == null || webView.getSettings() == null) return;

		if(supportsZoom)
			webView.getSettings().setDisplayZoomControls(false);

		webView.setVisibility(View.GONE);

		dispatchLifecycle(webView, "onDestroy");

		if(callback != null) callback.onComplete();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void configureSettings(WebSettings webSettings) {
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// Mixed content mode exists from API 21; compatibility mode lets some insecure content
		// load on secure pages.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	public void dispatchLifecycle(WebView webView, String state) {
		if(webView == null) return;

		// Below API 11, pause and resume go through reflection. Destroy always takes the direct
		// path, which clears the cache, detaches the view from its parent, clears history and then
		// destroys it. On API 11 and later, an unknown state does nothing.
		if(!supportsZoom && !state.equals("onDestroy"))
			invokeWebViewMethod(webView, state);
		else {
			if(state.equals("onResume"))
				webView.onResume();
			else if(state.equals("onPause"))
				webView.onPause();
			else if(state.equals("onDestroy")) {
				webView.clearCache(true);
				ViewGroup parent = (ViewGroup)webView.getParent();
				if(parent != null)
					parent.removeView(webView);
				webView.clearHistory();
				webView.destroy();
			}
		}
	}

	/**
	 * Lets pages load file and content URLs. On API 16 and later, file URLs may read other files
	 * but not content from other origins; on API 17 and later, media may play without a user
	 * gesture.
	 */
	public void allowFileAccess(WebSettings webSettings) {
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(true);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
	}
}
