package com.pelvorix.android.pop;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as Android does: the manifest's launcher activity, on a storage root holding a
 * device's standard folders. Saves a screenshot to target/start.png and prints the texts on screen.
 * The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
public class LauncherTest {
   // The main window's start reports events: the stats singletons keep this test's application.
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   @Test
   public void launcherShowsStorageRoot() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      for(String dir : new String[] {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_MUSIC}) {
         new File(root, dir).mkdirs();
      }
      // the device's storage: 1000 blocks, 400 of them free
      org.robolectric.shadows.ShadowStatFs.registerStats(root, 1000, 400, 400);

      Activity activity = launch();
      View decor = activity.getWindow().getDecorView();
      Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
      decor.draw(new Canvas(screen));
      try(FileOutputStream out = new FileOutputStream("target/start.png")) {
         screen.compress(Bitmap.CompressFormat.PNG, 100, out);
      }

      List<String> texts = new ArrayList<>();
      collectTexts(decor, texts);
      System.out.println("Screen of " + activity.getClass().getName() + " (target/start.png):");
      for(String text : texts) {
         System.out.println("  " + text);
      }

      assertTrue(texts.toString(), texts.contains(Environment.DIRECTORY_DOWNLOADS));
      assertTrue(texts.toString(), texts.contains(Environment.DIRECTORY_DCIM));
      // the home list's classify card above them
      assertTrue(texts.toString(), texts.contains(activity.getString(R.string.classify_pictures)));
   }

   public static Activity launch() throws Exception {
      Context context = RuntimeEnvironment.getApplication();
      Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
      List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(intent, 0);
      intent.setClassName(context, launchers.get(0).activityInfo.name);
      Class<? extends Activity> type = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
      ShadowLooper.idleMainLooper();
      return activity;
   }

   static void collectTexts(View view, List<String> texts) {
      if(view.getVisibility() != View.VISIBLE) {
         return;
      }
      if(view instanceof TextView && ((TextView)view).getText().length() > 0) {
         texts.add(((TextView)view).getText().toString());
      }
      if(view instanceof ViewGroup) {
         for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
            collectTexts(((ViewGroup)view).getChildAt(i), texts);
         }
      }
   }
}
