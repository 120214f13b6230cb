// Stand-in for the cloud vendor's account SDK (com.baidu.sapi2, not served). Its sign-in service
// cannot be reached from here: there is never a session, and the SDK holds no configuration.
package com.baidu.sapi2;

public class SapiAccountManager {

   private static final SapiAccountManager INSTANCE = new SapiAccountManager();

   public static SapiAccountManager getInstance() {
      return INSTANCE;
   }

   /** The signed-in account, or null. */
   public SapiAccount getSession() {
      return null;
   }

   /** Throws: the SDK was never configured with the vendor's client keys. */
   public SapiConfiguration getSapiConfiguration() {
      throw new IllegalStateException("The account SDK is not configured");
   }
}
