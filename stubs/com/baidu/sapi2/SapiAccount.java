// Stand-in for the cloud vendor's account SDK (com.baidu.sapi2, not served): a signed-in account.
package com.baidu.sapi2;

public class SapiAccount {

   public String uid;
   public String username;
   public String email;
   public String bduss;
}
