package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelvorix.android.ui.floatingwindows.FloatViewConfigManager;
import com.pelvorix.android.ui.floatingwindows.FloatViewLayout;
import com.pelvorix.android.ui.floatingwindows.FloatWindowManager;
import com.pelvorix.android.ui.floatingwindows.FloatWindowManagerTest;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.filetask.DatabaseHelper;
import app.filetask.IndexedFile;
import app.filetask.FileScanner;
import app.filetask.RenameOperation;
import app.filetask.ScanManager;
import app.filetask.TaskExecutor;

/** The floating new-file bubble, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class NewFileBubbleTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @After
   public void forgetBubble() throws Exception {
      new FloatWindowManagerTest().forgetBubble();
      Field config = FloatViewConfigManager.class.getDeclaredField("instance");
      config.setAccessible(true);
      config.set(null, null);
      AppState.getInstance().putString("float_view_style", null);
   }

   // The style that the config server names (float_view_config.json) is the bubble's look: style 02's icons.
   @Test
   public void bubbleTakesItsStyleFromTheConfigServer() throws Exception {
      forgetBubble();
      try(FileWriter out = new FileWriter(new File(tmp.getRoot(), "float_view_config.json"))) {
         out.write("{\"style\": \"02\"}");
      }
      RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", 0).edit().putString("server_url", tmp.getRoot().toURI().toString()).commit();
      LauncherTest.launch();
      for(int i = 0; i < 100 && !"02".equals(AppState.getInstance().getString("float_view_style", null)); i++) {
         Thread.sleep(100);
      }
      FloatViewLayout bubble = showNewFile("Music/a.mp3");
      ImageView icon = (ImageView)bubble.findViewById(R.id.float_center_icon);
      assertEquals(R.drawable.float_icon_music2, shadowOf(icon.getDrawable()).getCreatedFromResId());
   }

   // Files found while the bubble shows are told five minutes later: it turns over, showing its back
   // (the background face) half way, not an empty window.
   @Test
   public void bubbleTurnsOverToItsBack() throws Exception {
      forgetBubble();
      LauncherTest.launch();
      FloatViewLayout bubble = showNewFile("Music/a.mp3");
      showNewFile("Music/b.mp3");
      View front = bubble.findViewById(R.id.float_bg_layout);
      for(int i = 0; i < 4000 && front.getVisibility() != View.GONE; i++) {
         ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      }
      assertEquals(View.GONE, front.getVisibility());
      assertTrue(bubble.findViewById(R.id.float_bg_view).isShown());
   }

   // Dragging the bubble up and to the left is a move, not a tap: the bubble stays and opens nothing.
   @Test
   public void draggingTheBubbleUpLeftIsNoTap() throws Exception {
      forgetBubble();
      LauncherTest.launch();
      FloatViewLayout bubble = showNewFile("Music/a.mp3");
      long now = SystemClock.uptimeMillis();
      bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
      bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
      assertTrue(bubble.isAttached());
   }

   // A file of the index written again (the storage watch's event 2) keeps its row, so no bubble tells
   // of it; a file created (event 1) is new, and shows the bubble.
   @Test
   public void editedFileIsNotNewButCreatedFileIs() throws Exception {
      forgetBubble();
      LauncherTest.launch();
      File edited = new File(Environment.getExternalStorageDirectory(), "Music/a.mp3");
      edited.getParentFile().mkdirs();
      edited.createNewFile();
      ScanManager.getInstance().init();
      ScanManager.getInstance().addFile(DatabaseHelper.tableOf(edited.getName()), edited);
      ScanManager.getInstance().endScan();
      assertNull(afterEvent(2, edited));
      File created = new File(edited.getParentFile(), "b.mp3");
      created.createNewFile();
      assertNotNull(afterEvent(1, created));
   }

   // Renaming a folder (the selection's rename, BatchRenameDialog's RenameOperation) indexes the folder
   // it lies in again: a file the index holds keeps its row, so no bubble tells of it; one it lacks is new.
   @Test
   public void renameTellsOnlyOfFilesNewToTheIndex() throws Exception {
      forgetBubble();
      LauncherTest.launch();
      File music = new File(Environment.getExternalStorageDirectory(), "Music");
      File inFolder = new File(music, "Old/a.mp3");
      File beside = new File(music, "b.mp3");
      inFolder.getParentFile().mkdirs();
      ScanManager.getInstance().init();
      for(File file : new File[] {inFolder, beside}) {
         file.createNewFile();
         ScanManager.getInstance().addFile(DatabaseHelper.tableOf(file.getName()), file);
      }
      ScanManager.getInstance().endScan();
      assertNull(afterChange(() -> rename(new File(music, "Old"), "New")));
      new File(music, "c.mp3").createNewFile();
      assertNotNull(afterChange(() -> rename(new File(music, "New"), "Old")));
   }

   private static void rename(File folder, String name) {
      FsEntry entry = FileObjectFactory.getInstance().getFileObject(folder.getPath());
      entry.putExtra("item_rename_new_name", name);
      new RenameOperation(null, Collections.singletonList(entry), folder.getParent()).start(false);
   }

   // The storage watch's event on file, once the index has written what came before, flushed: the
   // bubble, if one shows.
   private static FloatViewLayout afterEvent(int eventId, File file) throws Exception {
      return afterChange(() -> {
         ScanManager.getInstance().handleFileEvent(eventId, eventId == 1 ? 256 : 8, file.getPath(), 2);
         ScanManager.getInstance().flush();
      });
   }

   // A change that the index follows, once it has written what came before, flushed: the bubble, if
   // one shows.
   private static FloatViewLayout afterChange(Runnable change) throws Exception {
      Runnable none = new Runnable() {
         public void run() {
         }
      };
      TaskExecutor.getInstance().submit(none).get();
      change.run();
      TaskExecutor.getInstance().submit(none).get();
      ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
      Field view = FloatWindowManager.class.getDeclaredField("floatView");
      view.setAccessible(true);
      return (FloatViewLayout)view.get(FloatWindowManager.getInstance());
   }

   // The scanner finds a new file under the storage: the bubble that shows it.
   private static FloatViewLayout showNewFile(String name) throws Exception {
      File file = new File(Environment.getExternalStorageDirectory(), name);
      FileScanner.getInstance().onFilesAdded(Collections.singleton(new IndexedFile(1, file.getPath(), file.getName(), 0, 10)));
      ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
      Field view = FloatWindowManager.class.getDeclaredField("floatView");
      view.setAccessible(true);
      return (FloatViewLayout)view.get(FloatWindowManager.getInstance());
   }
}
