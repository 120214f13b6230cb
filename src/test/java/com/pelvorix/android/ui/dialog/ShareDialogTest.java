package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sharing a cloud file asks the cloud for a link; without one the dialog says so. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
   @Test
   public void aCloudFileWithoutLinkTellsTheFailure() throws Exception {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      new ShareDialog(activity, "pcs://files/notes.txt", null).startShare();
      String failure = activity.getString(R.string.share_link_failure);
      for (int i = 0; i < 250 && !failure.equals(ShadowToast.getTextOfLatestToast()); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }

      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      assertEquals(failure, ShadowToast.getTextOfLatestToast());
      assertEquals(failure, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
   }
}
