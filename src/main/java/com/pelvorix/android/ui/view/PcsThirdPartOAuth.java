/*
 * Runs a web-based third-party sign-in inside a WebView and returns the resulting user info to the
 * calling activity. onCreate reads the intent extras and resolves the login URL on a background
 * thread, then posts it to the handler, which loads it. The WebViewClient watches page starts and
 * finishes to catch either a redirect carrying a code parameter or the after-auth page, whose body
 * is pulled out through the JavaScript bridge. Either path passes an auth parameter to
 * LoginTokenHelper.login on a worker thread. The handler then finishes the activity with result
 * true plus "userinfo", or with false after a failure toast.
 */
package com.pelvorix.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.esclasses.ESWebView;
import com.pelvorix.android.pop.utils.NetworkPolicy;
import com.pelvorix.android.statistics.Analytics;
import com.pelvorix.android.ui.pcs.LoginTokenHelper;
import com.pelvorix.android.util.HttpClientUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.impl.pcs.PcsFileSystem;
import com.facebook.ads.R;

public class PcsThirdPartOAuth extends ESActivity {
    private static final String AFTER_AUTH_URL = "https://passport.baidu.com/phoenix/account/afterauth";
    /**
     * Static reference set at the end of onCreate and cleared in onDestroy; onPageFinished reaches
     * showWebView through it, so a page finishing after destroy changes no views.
     */
    private static PcsThirdPartOAuth activeInstance = null;
    private String netType = null;
    private String osType = null;
    private String loginType = null;
    private boolean editServer = false;
    private String originalPath = null;
    private String displayName = null;

    private ESWebView webView = null;
    private OAuthWebViewClient webViewClient = new OAuthWebViewClient();
    private ProgressBar progressBar = null;
    private ScrollView scrollView = null;
    private Button helpButton;
    private ImageView helpImage;
    /**
     * Written by a login worker thread before it sends code 6, and read on the main thread when
     * code 6 is handled.
     */
    String userInfo = null;
    private String authParam = null;
    private boolean showButton = false;

    // 1: auth code received, 2: load login url, 3: show web view, 4: failure,
    // 5: third-party page content received, 6: success, 7: resize web view
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // Code 1: obj is the code value parsed from the redirect URL. Login is a network call,
            // so it runs off the main thread and reports back as 4 when it returns null, or 6
            // otherwise.
            if (message.what == 1) {
                final String strUrl = (String) message.obj;
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        // The code is encoded and prefixed with "auth_code:", whereas the
                        // page-content path uses the "thirdpart:" prefix.
                        authParam = "auth_code:" + StringUtils.encode(strUrl);
                        userInfo = LoginTokenHelper.login(PcsThirdPartOAuth.this, authParam, editServer, originalPath, displayName);
                        Message message = null;
                        boolean success = (userInfo != null);
                        if (!success) {
                            message = handler.obtainMessage(4);
                        } else {
                            message = handler.obtainMessage(6);
                        }
                        handler.sendMessage(message);
                    }
                };
                t.start();
            } else if (message.what == 5) {
                // Code 5 comes from the page script. It is acted on only while the WebView is
                // still on the after-auth page, so content posted from any other page is dropped.
                String pageUrl = webView.getUrl();
                if (pageUrl == null || !pageUrl.startsWith(AFTER_AUTH_URL)) {
                    return;
                }
                final String result = (String) message.obj;
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        if (result != null) {
                            String tag = "<is_binded>";
                            int start = result.indexOf(tag);
                            int end = result.indexOf("</is_binded>");
                            if (start != -1 && end != -1) {
                                String isBinded = result.substring(start + tag.length(), end);
                                if (isBinded.trim().equals("0")) {

                                }
                            }
                        }
                        // The whole page body, not just the tag value, is encoded and sent under
                        // the "thirdpart:" prefix.
                        authParam = "thirdpart:" + StringUtils.encode(result);
                        userInfo = LoginTokenHelper.login(PcsThirdPartOAuth.this, authParam, editServer, originalPath, displayName);
                        Message message = null;
                        boolean success = (userInfo != null);
                        if (!success) {
                            message = handler.obtainMessage(4);
                        } else {
                            message = handler.obtainMessage(6);
                        }
                        handler.sendMessage(message);
                    }
                };
                t.start();
            } else if (message.what == 6) {
                // Code 6: returns "result" true with the user info string, reports "suc" under the
                // network type, then closes.
                Intent intent = new Intent();
                intent.putExtra("result", true);
                intent.putExtra("userinfo", userInfo);
                setResult(RESULT_OK, intent);

                Analytics.report(netType, "suc");
                finish();
            } else if (message.what == 2) {
                webView.loadUrl((String) message.obj);
                String temp = (String) message.obj;
                int index = temp.indexOf("://");
                String subStr = temp;
                if (index > 0) {
                    subStr = temp.substring(index + 3);
                }
                currentHost = subStr;
            } else if (message.what == 7) {
                // Code 7: once the page reports a content height, the height fixed in
                // onPageStarted is released to WRAP_CONTENT. Until then it rechecks every 300 ms,
                // with no retry limit.
                if (webView.getContentHeight() > 0) {

                    ViewGroup.LayoutParams params = webView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    webView.setLayoutParams(params);
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(7), 300);
                }
            } else if (message.what == 3) {
                // Code 3 swaps the progress bar for the WebView; the help button appears only when
                // onCreate's qq and region test set showButton.
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.requestFocus(View.FOCUS_DOWN);
                if (showButton) {
                    helpButton.setVisibility(View.VISIBLE);
                }
            } else if (message.what == 4) {
                // Code 4: shows a toast, sets RESULT_OK with "result" false and finishes. The
                // "fail" report after finish still runs, because the method continues after that
                // call.
                ToastHelper.showMessageIdIn(PcsThirdPartOAuth.this, R.string.netdisk_login_failed, Toast.LENGTH_LONG);

                Intent intent = new Intent();
                intent.putExtra("result", false);
                setResult(RESULT_OK, intent);
                finish();
                Analytics.report(netType, "fail");
            }
        }

    };

    /**
     * Exposed to page script as window.handler. show runs on a WebView thread, not the main
     * thread, so it forwards the content to the activity's handler as code 5 instead of touching
     * views.
     */
    public class MyHandler {

        private Handler handler = null;

        public MyHandler(Handler handler) {
            this.handler = handler;
        }

        // Called from the page script with the page content
        @JavascriptInterface
        public void show(String result) {
            Message msg = handler.obtainMessage(5);
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    private class OAuthWebViewClient extends WebViewClient {

        /**
         * Returning false lets the WebView load every navigation itself, so redirects pass through
         * onPageStarted, where the code is caught.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // An error whose scheme-less URL equals currentHost ends the login with code 4; errors
            // for any other URL are ignored.
            int index = failingUrl.indexOf("://");
            String subStr = failingUrl;
            if (index > 0) {
                subStr = failingUrl.substring(index + 3);
            }

            if (subStr.equalsIgnoreCase(currentHost)) {
                Message msg = handler.obtainMessage(4);
                handler.sendMessage(msg);
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSL errors go to a dialog helper, which receives the SslErrorHandler that decides
            // whether loading proceeds.
            HttpClientUtils.showSslErrorDialog(PcsThirdPartOAuth.this, view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Pins the WebView to its current height while a page loads, or to 300 px when it is
            // not yet laid out; code 7, sent after onPageFinished, releases it.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int height = view.getHeight();
            if (height == 0) {
                params.height = 300;
            } else {
                params.height = height;
            }
            view.setLayoutParams(params);

            // Navigating to the redirect host ends the web flow. A code parameter goes out as code
            // 1 and a missing one fails with 4, while stopLoading keeps the redirect page from
            // loading. For example, "...?code=abc&state=1" yields "abc".
            if (url.startsWith("http://www.vendor.example")) {
                String retCode = parseUrlParam(url, "code");
                if (retCode != null) {
                    Message msg = handler.obtainMessage(1);
                    msg.obj = retCode;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(4);
                    handler.sendMessage(msg);
                }
                view.stopLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Schedules the height check 200 ms after every finished page.
            Message msg = handler.obtainMessage(7);
            handler.sendMessageDelayed(msg, 200);

            // On the after-auth page the script bridge is called with the body HTML, which comes
            // back to the handler as code 5.
            if (url.startsWith(AFTER_AUTH_URL)) {
                view.stopLoading();
                view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
            }

            int index = url.indexOf("://");
            String subStr = url;
            if (index > 0) {
                subStr = url.substring(index + 3);
            }

            // Pages on the redirect host or on localhost keep the progress bar showing; any other
            // finished page reveals the WebView through the static instance.
            if (subStr.startsWith("www.vendor.example")) {

            } else if (subStr.startsWith("localhost")) {

            } else {
                if (activeInstance != null) {
                    activeInstance.showWebView();
                }
            }

        }

    }

    private String currentHost = null;

    // Returns the value of the given parameter from the query or fragment of the url
    private String parseUrlParam(String url, String key) {
        String[] data = url.split("\\?");
        if (data.length != 2) {
            data = url.split("#");
        }

        if (data.length != 2) {
            return null;
        }
        String[] params = data[1].split("&");
        if (params == null) {
            return null;
        }
        for (int i = 0; i < params.length; i++) {
            String[] param = params[i].split("=");
            if (param.length == 2 && param[0].equals(key)) {
                return param[1];
            }
        }

        return null;
    }

    /**
     * Posts code 3 so that the views change on the main thread, even when this is called from a
     * WebView callback.
     */
    public void showWebView() {
        Message msg = handler.obtainMessage(3);
        handler.sendMessage(msg);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources make the close instant.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply the webview, progress_bar, scrollview, help_button and image ids
        // with the types cast to below.
        super.setContentView(R.layout.forgetpass);

        webView = (ESWebView) this.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        // Removes these named interfaces before adding "handler", the name the after-auth script
        // calls.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.addJavascriptInterface(new MyHandler(handler), "handler");

        webView.setWebViewClient(webViewClient);
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(true);

        // Cookie sync starts here. All cookies are removed later in onCreate, before the handler
        // can load the URL, so each login starts without earlier session cookies.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        settings.setDefaultTextEncodingName("utf-8");
        this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        this.scrollView = (ScrollView) this.findViewById(R.id.scrollview);
        helpButton = (Button) findViewById(R.id.help_button);
        // This listener is set before helpImage is assigned; it reads the field only when clicked,
        // after onCreate has filled it in.
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpImage.setVisibility(View.VISIBLE);
            }
        });
        helpImage = (ImageView) findViewById(R.id.image);
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpImage.setVisibility(View.INVISIBLE);
            }
        });
        Bundle bundle = this.getIntent().getExtras();
        // With no extras the activity cancels and returns at once, so no URL is requested and
        // activeInstance is not set.
        if (bundle == null) {
            setResult(RESULT_CANCELED, null);
            finish();
            return;
        }

        this.netType = bundle.getString("nettype");
        this.osType = bundle.getString("ostype");
        this.loginType = bundle.getString("login");
        // The default "sinaweibo" is sent as os_type when building the OAuth URL.
        if (this.osType == null) {
            this.osType = "sinaweibo";
        }

        this.editServer = bundle.getBoolean("editServer", false);
        this.originalPath = bundle.getString("originalPath");
        this.displayName = bundle.getString("displayName");

        String code = NetworkPolicy.getRegion();
        // The help button is shown only for "qq", outside the global edition and outside the TW
        // and HK regions.
        showButton = (osType.equals("qq") && !NetworkPolicy.isGlobalEdition() &&
                !"TW".equalsIgnoreCase(code) && !"HK".equalsIgnoreCase(code));

        // The URL lookup runs off the main thread. Login type "normal" replaces the OAuth URL with
        // the normal login URL, and a null URL fails with code 4.
        new Thread() {
            @Override
            public void run() {
                String param = "os_type=" + osType;
                String url = PcsFileSystem.getOAuthUrl(param);
                if (loginType != null && loginType.equals("normal")) {
                    url = PcsFileSystem.getNormalLoginUrl();
                }
                if (url == null) {
                    Message msg = handler.obtainMessage(4);
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(2);
                    msg.obj = url;
                    handler.sendMessage(msg);
                }
            }
        }.start();

        cookieManager.removeAllCookie();

        activeInstance = this;
    }

    @Override
    protected void onDestroy() {

        activeInstance = null;
        super.onDestroy();
    }

    /**
     * Android requires this request before content is set, so it only takes effect if called
     * before onCreate sets the layout.
     */
    protected void hideTitleBar() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
