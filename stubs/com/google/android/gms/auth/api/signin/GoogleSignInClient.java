// Stand-in for Google Play services sign-in (not served): the client of one sign-in; b() signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

   public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

   final GoogleSignInOptions options;

   GoogleSignInClient(GoogleSignInOptions options) {
      this.options = options;
   }

   public Intent getSignInIntent() {
      return new Intent(ACTION_SIGN_IN);
   }

   public void b() {
   }
}
