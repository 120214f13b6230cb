// Stand-in for Google Play services (not served): a failed Play services call and its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

   private final int statusCode;

   public ApiException(int statusCode) {
      super(String.valueOf(statusCode));
      this.statusCode = statusCode;
   }

   public int getStatusCode() {
      return this.statusCode;
   }
}
