package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Cloud and account dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {
   private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

   // The cloud picker's paid service: OK only leads to the paid package's store page.
   @Test
   public void proVersionOpensTheStorePageOfThePaidPackage() {
      new ProVersionDialog(this.activity).show();
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      dialog.getConfirmButton().performClick();
      assertEquals("market://details?id=com.pelvorix.android.pop.pro",
            shadowOf(this.activity).getNextStartedActivity().getDataString());
      assertFalse(dialog.isShowing());
   }

   // With its check box shown an empty name is refused; a name is handed on with no entry.
   @Test
   public void accountNameIsRequiredWhileTheCheckBoxShows() {
      AccountChooserDialog chooser = new AccountChooserDialog(this.activity, "Google Drive", "");
      final List<String> confirmed = new ArrayList<>();
      chooser.setOnConfirmListener((name, entry, check) -> confirmed.add(name + " " + entry + " " + check));
      chooser.show();
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      dialog.getConfirmButton().performClick();
      assertEquals(this.activity.getString(R.string.account_name_empty_error), ShadowToast.getTextOfLatestToast());
      ((EditText) dialog.findViewById(R.id.google_input_view)).setText("me");
      dialog.getConfirmButton().performClick();
      assertEquals(List.of("me null true"), confirmed);
   }
}
