package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import com.pelvorix.android.ui.preference.PreferenceChangeListener;
import com.pelvorix.fs.FsEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
   @Test
   public void settingsScreenValuesReachTheSettingsAndTheListeners() {
      // The recycle settings screen stores its checkbox under its key and reports the change.
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("enable_recycle", false).apply();
      List<String> changed = new ArrayList<>();
      PreferenceChangeListener listener = (key, value) -> changed.add(key + "=" + value);
      FexApplication.getInstance().registerPreferenceListener(listener);
      FexApplication.getInstance().onPreferenceChanged("enable_recycle", false);
      FexApplication.getInstance().unregisterPreferenceListener(listener);
      FexApplication.getInstance().onPreferenceChanged("enable_recycle", true);

      assertFalse(AppSettings.getInstance().isRecycleEnabled());
      assertEquals("[enable_recycle=false]", changed.toString());
      assertEquals(StorageConfig.getDefaultPath(), StorageConfig.getHomePath());
   }

   @Test
   public void editedServerKeepsItsPlaceAndTagAndItsPasswordIsFound() {
      AppSettings settings = AppSettings.getInstance();
      settings.addServer("smb://nas/", "nas");
      settings.addServer("smb://work;ann:secret@files/docs/", "files");
      settings.addServer("ftp://host/", "ftp");
      settings.setServerTag("smb://work;ann:secret@files/docs/", "tag");

      // SmbAddDialog's edit: read the tag, remove the entry, add the new url at the old place.
      String old = "smb://work;ann:secret@files/docs/";
      String tag = settings.getServerTag(old);
      int position = settings.getServerPosition(old);
      settings.removeServer(old);
      settings.addServerAt("smb://work;ann:secret2@files/", "files", position);
      settings.setServerTag("smb://work;ann:secret2@files/", tag);

      assertEquals(1, settings.getServerPosition("smb://work;ann:secret2@files/"));
      assertEquals(-1, settings.getServerPosition(old));
      assertEquals("tag", settings.getServerTag("smb://work;ann:secret2@files/"));
      assertEquals("secret2", settings.findPassword("ann", "files", 1, null));
      assertNull(settings.findPassword("bob", "files", 1, null));
      List<FsEntry> smb = new ArrayList<>();
      settings.loadSmbServers(smb);
      assertEquals("files", smb.get(1).getName());
      assertEquals(2, smb.size());
   }
}
