package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The password prompts. */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogsTest {
   private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

   // Setting a password: OK stays off until the password is typed the same twice.
   @Test
   public void confirmModeEnablesOkOnlyForMatchingPasswords() {
      PasswordDialog dialog = new PasswordDialog(this.activity, true);
      dialog.show();
      EditText password = (EditText) dialog.findViewById(R.id.password);
      EditText confirm = (EditText) dialog.findViewById(R.id.confirm);
      assertFalse(dialog.getConfirmButton().isEnabled());
      password.setText("s3cret");
      assertFalse(dialog.getConfirmButton().isEnabled());
      confirm.setText("s3cre");
      assertFalse(dialog.getConfirmButton().isEnabled());
      confirm.setText("s3cret");
      assertTrue(dialog.getConfirmButton().isEnabled());
      assertEquals("s3cret", dialog.getPassword());
      assertEquals(View.VISIBLE, dialog.findViewById(R.id.confirmRow).getVisibility());
      assertEquals(View.GONE, dialog.findViewById(R.id.lockRow).getVisibility());
   }
}
