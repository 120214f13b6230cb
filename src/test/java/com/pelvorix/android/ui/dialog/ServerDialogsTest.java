package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Server and connection dialogs, opened as the main window's menus open them. */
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

   // The path bar's "new LAN location": domain and credentials go before the share, encoded;
   // anonymous access leaves them out. Saving checks the server first.
   @Test
   public void smbAddBuildsUrlAndRefusesAnUnreachableServer() throws Exception {
      SmbAddDialog smb = new SmbAddDialog(this.activity);
      smb.show();
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      ((EditText) dialog.findViewById(R.id.path)).setText("\\127.0.0.1\\share");
      ((EditText) dialog.findViewById(R.id.host)).setText("WORK");
      ((EditText) dialog.findViewById(R.id.user)).setText("bob");
      ((EditText) dialog.findViewById(R.id.password)).setText("p@ss word");
      Method build = SmbAddDialog.class.getDeclaredMethod("buildSmbUrl");
      build.setAccessible(true);
      assertEquals("smb://WORK;bob:p%40ss%20word@127.0.0.1\\share/", build.invoke(smb));
      ((CheckBox) dialog.findViewById(R.id.anonymous)).setChecked(true);
      ((EditText) dialog.findViewById(R.id.path)).setText("/127.0.0.1/share");
      assertEquals("smb://127.0.0.1/share/", build.invoke(smb));

      dialog.getConfirmButton().performClick();
      for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
         Thread.sleep(100);
         ShadowLooper.idleMainLooper();
      }
      assertEquals(this.activity.getString(R.string.not_network_path), ShadowToast.getTextOfLatestToast());
      assertEquals(-1, AppSettings.getInstance().getServerPosition("smb://127.0.0.1/share/"));
   }

   // The path bar's "new server": a protocol with no plugin to install opens its connection form.
   @Test
   public void serverTypePickOpensTheConnectionForm() {
      new ServerTypeDialog(this.activity).show();
      BaseDialog types = (BaseDialog) ShadowDialog.getLatestDialog();
      ((ListView) types.mContentView).performItemClick(null, 1, 1);
      assertFalse(types.isShowing());
      BaseDialog form = (BaseDialog) ShadowDialog.getLatestDialog();
      assertEquals(this.activity.getString(R.string.server_new_title, "SFTP"), form.getTitle());
   }
}
