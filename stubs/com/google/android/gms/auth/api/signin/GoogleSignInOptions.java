// Stand-in for Google Play services sign-in (not served): what a sign-in asks for. The builder's
// a(Scope) adds a scope, a(String, boolean) requests a server auth code for a client id, b() the
// e-mail, c() the id token, d() builds; f is the default sign-in.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {

   public static final GoogleSignInOptions f = new GoogleSignInOptions(new ArrayList<Scope>(), null);

   final List<Scope> scopes;
   final String serverClientId;

   GoogleSignInOptions(List<Scope> scopes, String serverClientId) {
      this.scopes = scopes;
      this.serverClientId = serverClientId;
   }

   public static class Builder {

      private final List<Scope> scopes;
      private String serverClientId;

      public Builder(GoogleSignInOptions options) {
         this.scopes = new ArrayList<Scope>(options.scopes);
         this.serverClientId = options.serverClientId;
      }

      public Builder a(Scope scope) {
         this.scopes.add(scope);
         return this;
      }

      public Builder a(String serverClientId, boolean forceCodeForRefreshToken) {
         this.serverClientId = serverClientId;
         return this;
      }

      public Builder b() {
         return this;
      }

      public Builder c() {
         return this;
      }

      public GoogleSignInOptions d() {
         return new GoogleSignInOptions(this.scopes, this.serverClientId);
      }
   }
}
