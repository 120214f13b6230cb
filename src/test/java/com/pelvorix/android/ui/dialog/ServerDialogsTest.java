package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 1: server and connection dialogs, opened as the main window's menus open them. */
@RunWith(RobolectricTestRunner.class)
public class ServerDialogsTest {
   private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

   // The window grid's "add" opens the address dialog; a Windows share typed with backslashes
   // becomes an smb:// URL ending in '/'.
   @Test
   public void networkAddressBuildsSmbUrlFromTheChosenProtocol() {
      final List<String> submitted = new ArrayList<>();
      new NetworkAddressDialog(this.activity).setListener((type, path) -> submitted.add(type + " " + path)).show();
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      dialog.findViewById(R.id.protocol).performClick();
      ListView protocols = (ListView) ((BaseDialog) ShadowDialog.getLatestDialog()).mContentView;
      protocols.performItemClick(null, 3, 3);
      ((EditText) dialog.findViewById(R.id.address)).setText("\\\\srv\\share");
      dialog.getConfirmButton().performClick();
      assertEquals(List.of("4 smb://srv/share/"), submitted);
      assertFalse(dialog.isShowing());
   }

   // A bare http address needs a dot inside it; "localhost" is refused and the dialog stays.
   @Test
   public void httpAddressNeedsAnInnerDot() {
      final List<String> submitted = new ArrayList<>();
      new NetworkAddressDialog(this.activity).setListener((type, path) -> submitted.add(path)).show();
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      EditText address = (EditText) dialog.findViewById(R.id.address);
      address.setText("localhost");
      dialog.getConfirmButton().performClick();
      address.setText("example.org/a");
      dialog.getConfirmButton().performClick();
      assertEquals(List.of("http://example.org/a"), submitted);
   }
}
