package com.pelvorix.android.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.unlock.LockPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ADUnlockActivityTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // The unlock screen shows a card a feature; a locked one offers its unlock, and the tap alone (no ad served) leaves it locked.
   @Test
   public void cardsShowAndTheLockStays() {
      LockPrefs.registerLock("lock_summer_theme");
      ADUnlockActivity activity = Robolectric.buildActivity(ADUnlockActivity.class).setup().visible().get();
      RecyclerView list = (RecyclerView) activity.findViewById(R.id.unlock_card_list);
      list.measure(0, 0);
      list.layout(0, 0, 480, 2000);
      assertEquals(5, list.getAdapter().getItemCount());

      // display order: nomedia, SMB2, summer, dawn, dark
      View summer = list.findViewHolderForAdapterPosition(2).itemView;
      assertEquals(View.VISIBLE, summer.findViewById(R.id.icon_badge).getVisibility());
      assertEquals(activity.getString(R.string.button_txt_normal), ((Button) summer.findViewById(R.id.button_card_view)).getText().toString());

      summer.findViewById(R.id.button_card_view).performClick();
      ShadowLooper.idleMainLooper();
      // the offer was asked for (the card keeps the tap), but without its ad nothing unlocks
      assertTrue(com.pelvorix.android.pop.AppState.getInstance().getBoolean("lock_summer_theme_TotalAdUnlock", false));
      assertTrue(LockPrefs.isLocked("lock_summer_theme", false));
   }
}
