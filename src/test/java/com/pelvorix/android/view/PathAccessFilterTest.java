package com.pelvorix.android.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.PathRules;
import com.pelvorix.fs.NamedFileEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hidden and locked path rules: a rule covers its folder and all below it, in its own mode. */
@RunWith(RobolectricTestRunner.class)
public class PathAccessFilterTest {
   @Test
   public void hiddenAndLockedFoldersAreShutInTheirMode() {
      PreferenceManager.getDefaultSharedPreferences(FexApplication.getInstance()).edit()
            .putString("hidden_path:/sdcard/private", "").putString("locked_path:/sdcard/vault", "").commit();
      int both = PathRules.MODE_HIDDEN | PathRules.MODE_LOCKED;

      PathAccessFilter inHidden = new PathAccessFilter("/sdcard/private/trip/", PathRules.MODE_HIDDEN);
      assertFalse(inHidden.isAccessible());
      assertFalse(inHidden.accept(new NamedFileEntry("/sdcard/private/trip/a.jpg")));
      assertTrue(new PathAccessFilter("/sdcard/vault", PathRules.MODE_HIDDEN).isAccessible());
      assertFalse(new PathAccessFilter("/sdcard/vault", both).isAccessible());

      // A name that only starts like a ruled folder is not below it.
      PathAccessFilter beside = new PathAccessFilter("/sdcard/privateer", both);
      assertTrue(beside.isAccessible());
      assertTrue(beside.accept(new NamedFileEntry("/sdcard/privateer/a.jpg")));
   }
}
