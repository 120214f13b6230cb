// Stand-in for Google Play services (not served): an OAuth scope.
package com.google.android.gms.common.api;

public class Scope {

   private final String uri;

   public Scope(String uri) {
      this.uri = uri;
   }

   public String getScopeUri() {
      return this.uri;
   }
}
