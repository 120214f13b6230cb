// Stand-in for the cloud vendor's account SDK (com.baidu.sapi2, not served): the sign-in outcome.
package com.baidu.sapi2.shell.listener;

public abstract class AuthorizationListener {

   public abstract void onSuccess();

   public abstract void onFailed(int code, String message);
}
