package com.pelvorix.android.pop.esclasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import app.filetask.BrowserHost;
import app.filetask.ResultHostActivity;

/**
 * Base of the app's activities: the theme they draw with and the hooks the main window reads.
 */
public class ESActivity extends AppCompatActivity implements ResultHostActivity, BrowserHost {
   private final List<OnResultListener> resultListeners = new ArrayList<OnResultListener>();

   public static Activity getTopActivity() {
      return ActivityStack.getTopActivity();
   }

   /**
    * False while the application object is not set up (the activity then keeps the plain
    * framework behaviour).
    */
   protected boolean isInitialized() {
      return FexApplication.getInstance() != null;
   }

   public ThemeManager getThemeManager() {
      return ThemeManager.getInstance();
   }

   // The context whose resources the theme's drawables are loaded with.
   public Context getThemeContext() {
      return this;
   }

   // Whether the window offers search; pages without it override this.
   protected boolean isSearchEnabled() {
      return true;
   }

   // Whether the window has the navigation drawer; pages without it override this.
   protected boolean isDrawerEnabled() {
      return true;
   }

   // Whether the activity draws with the theme's own colours instead of the app's.
   protected boolean useCustomTheme() {
      return false;
   }

   public void showMessage(int resId) {
      Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
   }

   @Override
   public Activity getActivity() {
      return this;
   }

   public void addResultListener(OnResultListener listener) {
      resultListeners.add(listener);
   }

   public void removeResultListener(OnResultListener listener) {
      resultListeners.remove(listener);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      for (OnResultListener listener : new ArrayList<OnResultListener>(resultListeners)) {
         listener.onActivityResult(requestCode, resultCode, data);
      }
   }
}
