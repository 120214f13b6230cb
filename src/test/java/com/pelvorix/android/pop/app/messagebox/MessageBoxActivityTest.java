package com.pelvorix.android.pop.app.messagebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.filetask.AdSlot;
import app.filetask.SceneSchedulerTest;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxActivityTest {

   @After
   public void forgetStatsSingletons() throws Exception {
      SceneSchedulerTest.forgetStatsSingletons();
   }

   /** A new version of the box's messages is new until the user opens the box, which lists them. */
   @Test
   public void openingBoxShowsMessagesAndClearsNewVersion() {
      MessageBoxAdManager box = (MessageBoxAdManager) MessageBoxManager.getInstance().getAdManager(AdSlot.MESSAGE_BOX);
      box.parseConfig("{\"version\": \"" + System.nanoTime() + "\", \"messages\": [{\"title\": \"Clean up\", \"content\": \"Free 2 GB\"}]}", 1, true);
      final boolean[] opened = new boolean[1];
      box.setOpenListener(new MessageBoxAdManager.OpenListener() {
         public void onOpen(boolean open) {
            opened[0] = open;
         }
      });
      assertTrue(box.hasNewVersion());

      MessageBoxActivity activity = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
      activity.getListView().measure(0, 0);
      activity.getListView().layout(0, 0, 480, 800);
      assertEquals("Clean up", ((TextView) activity.getListView().getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
      assertTrue(opened[0]);
      assertFalse(box.hasNewVersion());
   }
}
