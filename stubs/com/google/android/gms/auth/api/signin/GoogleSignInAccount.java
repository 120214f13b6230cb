// Stand-in for Google Play services sign-in (not served): a signed-in Google account; i() is its
// e-mail address.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

   private final String email;

   public GoogleSignInAccount(String email) {
      this.email = email;
   }

   public String i() {
      return this.email;
   }
}
