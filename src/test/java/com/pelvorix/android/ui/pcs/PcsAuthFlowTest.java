package com.pelvorix.android.ui.pcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.StatsReporter;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PcsAuthFlowTest {

   /** The flow asks for the stats singletons, which keep this test's Application. */
   @After
   public void forgetSingletons() throws Exception {
      PcsManager.getInstance().setLoginDialog(null);
      for (Class<?> type : new Class<?>[] { StatisticsManager.class, StatsReporter.class, com.dianxinos.dxservice.core.b.class }) {
         Field instance = type.getDeclaredField("instance");
         instance.setAccessible(true);
         instance.set(null, null);
      }
   }

   @Test
   public void refusedQuickAccountFallsBackToSignInThatReportsFailure() throws Exception {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      final Boolean[] outcome = new Boolean[1];
      PcsAuthFlow flow = new PcsAuthFlow(activity);
      flow.setCallback(new SocialLoginDialog.ResultCallback() {
         public void onResult(boolean success, String key, String result) {
            outcome[0] = success;
         }
      });
      flow.show();
      // The token service has no account for this device: the flow hands over to the sign-in page.
      for (int i = 0; i < 800 && !(ShadowDialog.getLatestDialog() instanceof SocialLoginDialog); i++) {
         Thread.sleep(25);
         shadowOf(Looper.getMainLooper()).idle();
      }
      Dialog login = ShadowDialog.getLatestDialog();
      assertTrue(login instanceof SocialLoginDialog);
      assertEquals(activity.getString(R.string.pcs_auth_failed), ShadowToast.getTextOfLatestToast());
      assertEquals(null, outcome[0]);
      // The account service refuses the sign-in; closing the page reports the failure.
      login.dismiss();
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(outcome[0]);
   }

   // The bind prompt over the sign-up page: OK goes on with the page; Cancel closes both and
   // reports the failure.
   @Test
   public void bindPromptOkContinuesAndCancelGivesUp() throws Exception {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      final Boolean[] outcome = new Boolean[1];
      PcsDialog page = new PcsDialog(activity);
      page.show();
      BindingDialog prompt = new BindingDialog(activity, page);
      prompt.showBound();
      prompt.setCallback(new SocialLoginDialog.ResultCallback() {
         public void onResult(boolean success, String key, String result) {
            outcome[0] = success;
         }
      });
      prompt.show();
      prompt.findViewById(R.id.confirm_button).performClick();
      assertTrue(page.isShowing());
      assertEquals(null, outcome[0]);
      prompt.show();
      prompt.findViewById(R.id.cancel_button).performClick();
      assertFalse(page.isShowing());
      assertFalse(outcome[0]);
   }
}
