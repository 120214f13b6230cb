package com.rennenia.editor.v2.ui;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import app.filetask.ActivityResultDispatcher;

/**
 * Base of the editor's activities: hands their results on to the listeners registered with
 * addResultListener() until they are removed with removeResultListener().
 */
public abstract class ResultForwardingActivity extends Activity {
   private final List<ActivityResultDispatcher.OnResultListener> resultListeners = new ArrayList<>();

   public void addResultListener(ActivityResultDispatcher.OnResultListener listener) {
      resultListeners.add(listener);
   }

   public void removeResultListener(ActivityResultDispatcher.OnResultListener listener) {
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
