package com.rennenia.editor.v2.ui;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import app.filetask.ActivityResultDispatcher;

/**
 * Base of the editor's activities: hands their results on to the listeners registered with a()
 * until they are removed with b().
 */
public abstract class d extends Activity {
   private final List<ActivityResultDispatcher.OnResultListener> resultListeners = new ArrayList<>();

   public void a(ActivityResultDispatcher.OnResultListener listener) {
      resultListeners.add(listener);
   }

   public void b(ActivityResultDispatcher.OnResultListener listener) {
      resultListeners.remove(listener);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      for (ActivityResultDispatcher.OnResultListener listener : new ArrayList<>(resultListeners)) {
         listener.onActivityResult(requestCode, resultCode, data);
      }
   }
}
