// Stand-in for the cloud vendor's account SDK (com.baidu.sapi2, not served): the third-party
// accounts its login page offers, each with the message code the page reports it under.
package com.baidu.sapi2.utils.enums;

public enum SocialType {
   SINA_WEIBO(1), RENREN(2), QQ(15), WEIXIN(42);

   private final int type;

   SocialType(int type) {
      this.type = type;
   }

   public int getType() {
      return this.type;
   }

   public static SocialType getSocialType(int type) {
      for (SocialType socialType : values()) {
         if (socialType.type == type) {
            return socialType;
         }
      }
      return null;
   }
}
