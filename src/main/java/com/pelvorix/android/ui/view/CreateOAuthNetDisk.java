/*
 * Runs an OAuth sign-in page in a WebView for the storage type named by the "nettype" extra, then
 * turns the redirect it reaches into a saved token. A worker thread fetches the sign-in URL and
 * posts MSG_LOAD_URL. PageWebViewClient checks each page start for that type's redirect prefix and
 * posts MSG_AUTH_CODE or MSG_FAIL. A second worker thread swaps the code for a token and posts
 * MSG_RESULT. All of these messages go through one Handler, whose failure and result branches
 * finish the activity. The static sInstance lets page callbacks reveal the WebView while the
 * activity is alive.
 */
package com.pelvorix.android.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.Analytics;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.HttpClientUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;

import app.filetask.TokenStore;

import java.util.Properties;

public class CreateOAuthNetDisk extends com.pelvorix.android.pop.esclasses.ESActivity {
	
	/**
	 * Type key from the intent; it picks the redirect prefix and parameter name in onPageStarted,
	 * the analytics event in MSG_RESULT, and the TokenStore calls.
	 */
	private String netType = null;
	private boolean editServer = false;
	private String originalPath = null;

	
	private WebView webView = null;
	private PageWebViewClient webClient = new PageWebViewClient();
	private IconChromeClient chromeClient = new IconChromeClient();
	private View loadingContainer = null;
	private ProgressBar progressBar = null;
	private View headerView = null;
	
	/**
	 * URL last loaded through MSG_LOAD_URL with its scheme removed; onReceivedError compares
	 * failing URLs against it.
	 */
	private String currentHost = null;
	
	/**
	 * Set at the end of onCreate and cleared in onDestroy; onUrlReached and resizeWebView reach
	 * showWebView through it, so both skip showing when it is null.
	 */
	private static CreateOAuthNetDisk sInstance = null;
	
	public static int MSG_AUTH_CODE = 1;
	public static int MSG_LOAD_URL = 2;
	public static int MSG_SHOW_VIEW = 3;
	public static int MSG_FAIL = 4;
	public static int MSG_RESULT = 5;
	public static int MSG_NOOP = 6;
	public static int MSG_CHECK_CONTENT = 7;
	
	/**
	 * Runs on the main thread. Every branch that does not return falls through to finish(), so
	 * failures, results and any unmatched code all close the activity.
	 */
	private Handler handler = new Handler() {
		
		

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_AUTH_CODE) {
				if(msg.obj != null) {
					final String code = (String)msg.obj;
					// handleAuthCode stays off the main thread; its boolean comes back as
					// MSG_RESULT, and the return keeps the activity open until then.
					new Thread() {
						public void run() {
							boolean result = handleAuthCode(code);
							Message msg = handler.obtainMessage(MSG_RESULT);
							msg.obj = result;
							handler.sendMessage(msg);
						};
					}.start();
					
					return;
				} else {
					ToastHelper.showToast(CreateOAuthNetDisk.this, getText(R.string.oauth_get_url_failed), Toast.LENGTH_LONG);
					Analytics.reportCreateResult(netType, "fail");
				}
			} else if(msg.what == MSG_LOAD_URL) {
				webView.loadUrl((String)msg.obj);
				String url = (String)msg.obj;
				int index = url.indexOf("://");
				if(index > 0) {
					url = url.substring(index + 3);
				}
				currentHost = url;
				return;
			} else if(msg.what == MSG_CHECK_CONTENT) {
				// A content height of 0 means nothing has rendered yet, so this polls every 300
				// ms. After that the height wraps the content and, in wide mode, is capped at four
				// fifths of the screen, e.g. 1920 px tall gives 1536.
				if(webView.getContentHeight() > 0) {
					LayoutParams lp = webView.getLayoutParams();
					lp.height = LayoutParams.WRAP_CONTENT;
					webView.setLayoutParams(lp);
					if(useWideViewport) {
						DisplayMetrics metrics = new DisplayMetrics();
						CreateOAuthNetDisk.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
						resizeWebView(metrics.heightPixels * 4 / 5);
					}
				} else {
					handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONTENT), 300);
				}
				return;
			} else if(msg.what == MSG_SHOW_VIEW) {
				progressBar.setVisibility(View.GONE);
				loadingContainer.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				webView.requestFocus(View.FOCUS_DOWN);
				return;
			} else if(msg.what == MSG_FAIL) {
				ToastHelper.showMessageIdIn(CreateOAuthNetDisk.this, R.string.netdisk_login_failed, Toast.LENGTH_LONG);
				Analytics.reportCreateResult(netType, "fail");
			} else if(msg.what == MSG_RESULT) {
				// Boolean from handleAuthCode, boxed by the worker thread.
				Boolean tmp = (Boolean)msg.obj;
				if(!tmp) {
					ToastHelper.showMessageIdIn(CreateOAuthNetDisk.this, R.string.netdisk_login_failed, Toast.LENGTH_LONG);
					Analytics.reportCreateResult(netType, "fail");
				} else {
					StatisticsManager manager = StatisticsManager.getInstance();
					if(netType.equals("kuaipan")
							|| netType.equals("box")
							|| netType.equals("onedrive")
							) {
						// no create event for these types
					} else if(netType.equals("gdrive")) {
						if (manager != null) {
							manager.logEvent( "Gdrive_Create");
						}
					}
					else if(netType.equals("dropbox")) {
						if (manager != null) {
							manager.logEvent( "Dropbox_Create");
						}
					} else if(netType.equals("megacloud")) {
					}
					Analytics.reportCreateResult(netType, "suc");
					// the page shown (the cloud list) lists the account signed in
					FileExplorerActivity.refresh(true);
				}
			}
			finish();
		}
		
	};
	
	private class PageWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			
			
			// A Dropbox page is revealed only once its favicon has arrived; onReceivedIcon covers
			// the case where the icon comes after the page finishes.
			if(!isDropboxUrl(url)
					|| chromeClient.iconReceived
					) {
				onUrlReached(url);
			}
			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Pins the height while loading, to its current value or 300 px if the view has not
			// been laid out yet; MSG_CHECK_CONTENT later switches it back to WRAP_CONTENT.
			LayoutParams lp = view.getLayoutParams();
			
			int viewHeight = view.getHeight();
			if(viewHeight == 0) {
				lp.height = 300;
			} else {
				lp.height = viewHeight;
			}
			view.setLayoutParams(lp);
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					progressBar.setVisibility(View.VISIBLE);
					loadingContainer.setVisibility(View.VISIBLE);
				}
			});
			
			// Each type has its own redirect prefix and parameter. kuaipan reads oauth_token;
			// megacloud joins two values, so "?oauth_token=a&oauth_verifier=b" gives "a&b".
			boolean urlmatched = false;
			String code = null;
			if(netType.equals("box")) {
				if(url.startsWith("https://localhost")) {
					urlmatched = true;
					code = extractParam(url, "code");
				}
			} else if(netType.equals("onedrive") 
					|| netType.equals("kuaipan")
					|| netType.equals("vdisk")
					) {
				if(url.startsWith("http://www.redirect.example")) {
					urlmatched = true;
					if(netType.equals("kuaipan")) {
						code = extractParam(url, "oauth_token");
					} else {
						code = extractParam(url, "code");
					}
					
				}
			} else if (netType.equals("gdrive")) {
				if(url.startsWith("http://localhost")) {
					urlmatched = true;
					code = extractParam(url, "code");
				}
			} else if(netType.equals("dropbox")) {
				if(url.startsWith("http://localhost")) {
					urlmatched = true;
					code = extractParam(url, "code");
				}
			}  else if(netType.equals("megacloud")) {
				if(url.startsWith("http://localhost")) {
					urlmatched = true;
					// megacloud 要两个东西
					code = extractParam(url, "oauth_token");
					if(code != null) {
						code += "&" + extractParam(url, "oauth_verifier");
					}
				}
			}
			
			if(urlmatched) {
				// Stops the redirect target from loading. A matched redirect that carries no
				// parameter posts MSG_FAIL, which shows a toast and finishes.
				view.stopLoading();
				if(code != null) {
					Message msg = handler.obtainMessage(MSG_AUTH_CODE);
					msg.obj = code;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage(MSG_FAIL);
					handler.sendMessage(msg);
				}
			}
		}

		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// URLs on this host are also queued for a reload after 500 ms through MSG_LOAD_URL,
			// which updates currentHost; returning false still lets the WebView load them now.
			if(url != null && url.contains("openapi.qzone.qq.com")) {
				Message msg = handler.obtainMessage(MSG_LOAD_URL);
				msg.obj = url;
				handler.sendMessageDelayed(msg, 500);
				return false;
			}
			
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
			// Removes the scheme the same way MSG_LOAD_URL does, so only an error on that exact
			// URL posts a code-less MSG_AUTH_CODE and ends the flow.
			int index = failingUrl.indexOf("://");
			if(index > 0) {
				failingUrl = failingUrl.substring(index + 3);
			}
			if(failingUrl.equalsIgnoreCase(currentHost)) {
				Message msg = handler.obtainMessage(MSG_AUTH_CODE);
				handler.sendMessage(msg);
			}
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,  SslError error) {
			// The user decides whether to continue through the shared HttpClientUtils dialog.
			HttpClientUtils.showSslErrorDialog(CreateOAuthNetDisk.this, view, handler, error);
		}
		
	}
	
	private class IconChromeClient extends WebChromeClient {

		/**
		 * Once set, it stays true for the rest of the activity, including later pages.
		 */
		public boolean iconReceived = false;
		
		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			
			iconReceived = true;
			
			String url = view.getUrl();
			// A visible progress bar means a load started and its page is not shown yet, so this
			// reveals a Dropbox page whose icon arrived after onPageFinished.
			if(isDropboxUrl(url) && progressBar.getVisibility() == View.VISIBLE) {
				onUrlReached(url);
			}
		}
		
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// Zero animation ids close the activity without a transition.
		overridePendingTransition(0, 0);
		
	}
	
	/**
	 * useWideViewport is true only for gdrive on a large screen or with AppConfig.USE_WIDE_VIEW.
	 * In that mode onUrlReached sets pendingShow and resizeWebView consumes it, so the page
	 * appears only after it is sized.
	 */
	boolean useWideViewport = false;
	boolean pendingShow = false;

	/**
	 * From the "rest_upload" extra; when set, handleAuthCode also returns RESULT_OK.
	 */
	boolean restUpload = false;
	
	/**
	 * Rendered height is content height times scale. When it exceeds maxHeight, the width shrinks
	 * in proportion: width 1000, rendered 2000 and max 1536 give width 768.
	 */
	private void resizeWebView(int maxHeight) {
		if(pendingShow) {
			if(sInstance != null) {
				sInstance.showWebView();
			}
			pendingShow = false;
			
		}

		int webWidth = webView.getWidth();
		int webHeight = (int) (webView.getContentHeight() * webView.getScale());

		if(webHeight > maxHeight) {

			LayoutParams lp = webView.getLayoutParams();
			lp.height = maxHeight;
			lp.width = (int) (webWidth / ((float)webHeight) * lp.height);
			webView.setLayoutParams(lp);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		DisplayMetrics metrics = new DisplayMetrics();
		CreateOAuthNetDisk.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    super.setContentView(R.layout.oauth);
	    
	    // With no extras, the activity cancels before any view or thread is set up.
	    Bundle tmpBundle = getIntent().getExtras();
	    if(tmpBundle == null) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			return;
	    }

	    netType = tmpBundle.getString("nettype");
		editServer = tmpBundle.getBoolean("editServer", false);
		originalPath = tmpBundle.getString("originalPath");
		restUpload = tmpBundle.getBoolean("rest_upload");
	    
	    boolean isGdrive = "gdrive".equals(netType);
		   
	    webView = (WebView)findViewById(R.id.web_view);
	    WebSettings settings = webView.getSettings();
	    settings.setJavaScriptEnabled(true);
	    if(isGdrive) {
	    	// JavaScript is on for every sign-in page, and only gdrive gets this user agent.
	    	settings.setUserAgentString("Mozilla/5.0 Google");
	    }
	    
	    
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(chromeClient);

		useWideViewport = isGdrive
				&& (StringUtils.isLargeScreen() || AppConfig.USE_WIDE_VIEW);
		if(useWideViewport) {
			// The wide viewport, overview mode and a 20% initial scale fit the whole page, and
			// MSG_CHECK_CONTENT then resizes the view.
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			webView.setInitialScale(20);
		}
		
	    settings.setSavePassword(false);
	    settings.setSaveFormData(false);
	    
	    
		// Cookie syncing starts here, and all cookies are removed further down, after the URL
		// thread starts, so each sign-in has no earlier session.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager manager = CookieManager.getInstance();
		

		settings.setDefaultTextEncodingName("utf-8");
		
		
		progressBar = (ProgressBar)this.findViewById(R.id.progress_bar);
		loadingContainer = this.findViewById(R.id.loading_container);
		
		headerView = this.findViewById(R.id.oauth_header_view);
		
		
		
		// A null URL from TokenStore becomes MSG_AUTH_CODE with no code, which shows
		// oauth_get_url_failed and finishes.
		new Thread() {
			public void run() {
				
				String url = TokenStore.getAuthUrl(netType);
				
				if(url == null) {
					Message msg = handler.obtainMessage(MSG_AUTH_CODE);
					msg.obj = null;
					handler.sendMessage(msg);
				} else {

					Message msg = handler.obtainMessage(MSG_LOAD_URL);
					msg.obj = url;
					handler.sendMessage(msg);
					
				}
			};
		}.start();
		
		manager.removeAllCookie();

		sInstance = this;
	}
	
	private String extractParam(String url, String param) {
		String[] pageAndParams = url.split("\\?");
		if(pageAndParams.length != 2) {
			pageAndParams = url.split("#");
		}
		if(pageAndParams.length == 2) {
			String[] params = pageAndParams[1].split("&");
			if(params != null) {
				for(int i = 0;i < params.length;i++) {
					String pv = params[i];
					String[] pvs = pv.split("=");
					if(pvs.length == 2) {
						if(pvs[0].equals(param)) {
							return pvs[1];
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Runs on a worker thread and returns false when the code or token is null. When editing an
	 * existing server, it records whether the new token differs, ignoring case, from the one in
	 * originalPath before saving.
	 */
	private boolean handleAuthCode(String code) {
		
		boolean result = true;
		
		String token = null;
		if(code != null) {
			token = TokenStore.fetchToken(netType, code);

			if(token != null) {

				String fakePath = FileUtils.buildNetPath(netType, token, "fake", "/");

				if (editServer && originalPath != null) {
					String oldToken = FileUtils.getTokenFromPath(originalPath);
					AppSettings.getInstance().setTokenChanged(originalPath, !token.equalsIgnoreCase(oldToken));
				}

				// listed on the cloud root as GoogleDriveAuth lists its accounts: the token names it
				AppSettings.getInstance().addNetPath(fakePath, token);
				AppSettings.getInstance().saveToken(fakePath, token);
				
				// This finishes from the worker thread; MSG_RESULT still arrives afterward and
				// calls finish again.
				if(restUpload) {
					setResult(Activity.RESULT_OK, null);
					finish();
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		
		return result;
	}
	
	
	/**
	 * requestWindowFeature only takes effect when called before the content view is set.
	 */
	protected void requestNoTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	}

	
	/**
	 * Goes through the Handler so that any thread can call it.
	 */
	public void showWebView() {
		Message msg = handler.obtainMessage(MSG_SHOW_VIEW);
		handler.sendMessage(msg);
	}
	
	/**
	 * Returns null before onCreate completes and after onDestroy.
	 */
	public static CreateOAuthNetDisk getInstance() {
		return sInstance;
	}
	
	private boolean isDropboxUrl(String url) {
		if(url == null) {
			return false;
		}
		
		return url.contains("www.dropbox.com");
	}
	
	/**
	 * Redirect and localhost pages stay hidden, and any other page is shown now or deferred in
	 * wide mode. Every call schedules a content check after 200 ms.
	 */
	private void onUrlReached(String url) {
		if(url == null) {
			return;
		}
		
		int index = url.indexOf("://");
		if(index > 0) {
			url = url.substring(index + 3);
		}
		
		if(!url.startsWith("www.redirect.example") && !url.startsWith("localhost")) {
			if(sInstance != null) {
				if(useWideViewport) {
					// shown after the content has been resized
					pendingShow = true;
				} else {
					sInstance.showWebView();
				}
			}
		}
		
		handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONTENT), 200);
	}
	
	/**
	 * Only for box: the "auth_token" property goes in as the code, and if it is missing the null
	 * code shows a toast and finishes.
	 */
	public void onBoxTokenReceived(Properties properties) {
		if(netType.equalsIgnoreCase("box")) {
			String code = properties.getProperty("auth_token");
			Message msg = handler.obtainMessage(MSG_AUTH_CODE);
			msg.obj = code;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		sInstance = null;
		super.onDestroy();
	}

}
