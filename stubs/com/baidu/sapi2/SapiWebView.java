// Stand-in for the cloud vendor's account SDK (com.baidu.sapi2, not served): the web view that
// shows the vendor's login, registration and third-party login pages. Its service cannot be
// reached from here, so every page load ends in the listener's onFailed with code -1.
package com.baidu.sapi2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.SocialType;

public class SapiWebView extends WebView {

   public static final int ERROR_SERVICE_UNAVAILABLE = -1;

   public interface OnBackCallback {
      void onBack();
   }

   public interface OnFinishCallback {
      void onFinish();
   }

   private AuthorizationListener authorizationListener;
   private OnBackCallback onBackCallback;
   private OnFinishCallback onFinishCallback;
   private Handler socialLoginHandler;

   public SapiWebView(Context context) {
      super(context);
   }

   public SapiWebView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void setAuthorizationListener(AuthorizationListener listener) {
      this.authorizationListener = listener;
   }

   public void setOnBackCallback(OnBackCallback callback) {
      this.onBackCallback = callback;
   }

   public void setOnFinishCallback(OnFinishCallback callback) {
      this.onFinishCallback = callback;
   }

   public void setSocialLoginHandler(Handler handler) {
      this.socialLoginHandler = handler;
   }

   public void loadLogin() {
      refuse();
   }

   public void loadRegist() {
      refuse();
   }

   public void loadSocialLogin(SocialType type, boolean fromActivity) {
      refuse();
   }

   /** Hands an activity result of a third-party login back to the page; none is pending here. */
   public void onAuthorizedResult(int requestCode, int resultCode, Intent data) {
   }

   private void refuse() {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         public void run() {
            if (authorizationListener != null) {
               authorizationListener.onFailed(ERROR_SERVICE_UNAVAILABLE, "The sign-in service is not available");
            }
         }
      });
   }
}
