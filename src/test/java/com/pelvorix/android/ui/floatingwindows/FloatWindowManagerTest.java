package com.pelvorix.android.ui.floatingwindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.filetask.IndexedFile;
import app.filetask.FileScanner;

/** The floating new-file bubble. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowManagerTest {

   @After
   public void forgetBubble() throws Exception {
      FloatWindowManager.getInstance().reset();
      Field instance = FloatWindowManager.class.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
      // the scanner may be another one by now: the bubble registers with the one of this test
      Field registered = NewFileBubble.class.getDeclaredField("registered");
      registered.setAccessible(true);
      registered.set(null, false);
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // A new file the scanner finds comes up in the bubble; a tap on it opens the file log.
   @Test
   public void newFileBubbleTapOpensTheFileLog() throws Exception {
      forgetBubble();
      ActivityController<FileExplorerActivity> controller = Robolectric.buildActivity(FileExplorerActivity.class).setup();
      File apk = new File(Environment.getExternalStorageDirectory(), "Download/a.apk");
      FileScanner.getInstance().onFilesAdded(Collections.singleton(new IndexedFile(1, apk.getPath(), apk.getName(), 0, 10)));
      ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

      Field view = FloatWindowManager.class.getDeclaredField("floatView");
      view.setAccessible(true);
      FloatViewLayout bubble = (FloatViewLayout) view.get(FloatWindowManager.getInstance());
      assertTrue(bubble.isAttached());
      long now = android.os.SystemClock.uptimeMillis();
      bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
      bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
      Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals("show_file_log", intent.getStringExtra("action"));
      controller.newIntent(intent);
      assertEquals("log://", controller.get().getCurrentPath());
   }
}
