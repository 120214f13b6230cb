package com.pelvorix.android.ui.pcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.baidu.sapi2.utils.enums.SocialType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginActivityTest {

   @Test
   public void socialLoginEndsInTheServiceRefusal() {
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialLoginActivity.class)
            .putExtra("social_type", SocialType.QQ);
      Activity activity = Robolectric.buildActivity(SocialLoginActivity.class, intent).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(activity.isFinishing());
      // SocialLoginDialog reads 1002 as a failed login, with the service's code in "result_code".
      assertEquals(1002, shadowOf(activity).getResultCode());
      assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("result_code", 0));
   }
}
