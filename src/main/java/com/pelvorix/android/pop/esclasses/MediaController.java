package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The playback controls of the app's video view.
 */
public class MediaController extends android.widget.MediaController {
   public MediaController(Context context) {
      super(context);
   }

   public MediaController(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}
