package app.filetask;

import android.content.Intent;

import com.pelvorix.android.pop.esclasses.ActivityResultSource;

/**
 * An activity that starts activities for a result and hands the results on to the listeners
 * registered with it.
 */
public interface ResultHostActivity extends ActivityResultSource {
   void addResultListener(ActivityResultSource.OnResultListener listener);

   void removeResultListener(ActivityResultSource.OnResultListener listener);

   void startActivityForResult(Intent intent, int requestCode);
}
