package com.pelvorix.android.pop.esclasses;

import android.content.Intent;

/**
 * An activity that hands its results on to listeners registered with it.
 */
public interface ActivityResultSource {
   interface OnResultListener {
      void onActivityResult(int requestCode, int resultCode, Intent data);
   }
}
