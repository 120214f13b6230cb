// Stand-in for Google Play services sign-in (not served). Without Play services no account can be
// signed in: every sign-in result is a failure with status SIGN_IN_FAILED (12500).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

   public static final int SIGN_IN_FAILED = 12500;

   public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
      return new GoogleSignInClient(options);
   }

   public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
      return new Task<GoogleSignInAccount>(null, new ApiException(SIGN_IN_FAILED));
   }
}
