package app.filetask;

import android.content.Intent;

/**
 * Hands an activity's results on to the listeners that registered for them.
 */
public interface ActivityResultDispatcher {
   interface OnResultListener {
      void onActivityResult(int requestCode, int resultCode, Intent data);
   }
}
