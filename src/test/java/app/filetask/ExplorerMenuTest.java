package app.filetask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.pcs.PcsRootFolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExplorerMenuTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      SceneSchedulerTest.forgetStatsSingletons();
   }

   // The file list's menu: with a file selected it copies it to the clipboard (paste mode) and
   // deletes it; with none it offers a new folder, a refresh and more tools.
   @Test
   public void menuActsOnTheSelection() throws Exception {
      FileUtils.setMountChanged(true);
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      File dir = Environment.getExternalStorageDirectory();
      File file = new File(dir, "a.txt");
      Files.write(file.toPath(), new byte[10]);
      FsEntry entry = FileObjectFactory.getInstance().getFileObject(file.getPath());
      ExplorerMenu menu = new ExplorerMenu(activity, false, null, false);
      Map<String, ListMenuItem> items = menu.getItemMap();

      menu.load(dir.getPath(), Collections.singletonList(entry));
      assertArrayEquals(new String[]{"copy", "cut", "delete", "rename", "share", "compress", "bookmark", "property", "extra"}, menu.getItemKeys());
      assertTrue(items.get("property").isEnabled());
      items.get("copy").performClick();
      assertTrue(activity.isPasteMode());
      assertTrue(activity.getClipboardItems().contains(entry));
      items.get("delete").performClick();
      for (int i = 0; i < 1000 && file.exists(); i++) {
         Thread.sleep(10);
         ShadowLooper.idleMainLooper();
      }
      assertFalse(file.exists());

      menu.reload();
      assertArrayEquals(new String[]{"new", "refresh", "extra"}, menu.getItemKeys());
   }

   // A selection holding the cloud drive's root leaves only "more tools" enabled; sharing needs a
   // single file.
   @Test
   public void cloudRootAndSeveralEntriesLimitTheActions() throws Exception {
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      ExplorerMenu menu = new ExplorerMenu(activity, false, null, true);
      Map<String, ListMenuItem> items = menu.getItemMap();
      menu.load("/", Collections.<FsEntry>singletonList(PcsRootFolder.getInstance()));
      assertTrue(items.get("extra").isEnabled());
      assertFalse(items.get("copy").isEnabled());
      assertFalse(items.get("delete").isEnabled());

      File dir = Environment.getExternalStorageDirectory();
      Files.write(new File(dir, "b.txt").toPath(), new byte[1]);
      Files.write(new File(dir, "c.txt").toPath(), new byte[1]);
      menu.load(dir.getPath(), Arrays.asList(FileObjectFactory.getInstance().getFileObject(dir + "/b.txt"),
            FileObjectFactory.getInstance().getFileObject(dir + "/c.txt")));
      assertTrue(items.get("copy").isEnabled());
      assertFalse(items.get("share").isEnabled());
   }
}
