package com.pelvorix.android.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A popup in its own window: shown over an anchor, closed by the back key, released. */
@RunWith(RobolectricTestRunner.class)
public class PopupWindowBaseTest {
   private final Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
   private final View anchor = this.activity.getWindow().getDecorView();
   private final Popup popup = new Popup(new TextView(this.activity));

   private static class Popup extends PopupWindowBase {
      Popup(View content) {
         super(content, 480, 800, true);
      }
   }

   // A new popup shows on its first call, below the anchor.
   @Test
   public void firstShowOpensTheWindow() {
      this.popup.showAtLocation(this.anchor, Gravity.NO_GRAVITY, 0, 0);
      assertTrue(this.popup.isShowing());
      assertTrue(shown());
   }

   // Closed by the back key and then released, the popup is no longer showing and shows again.
   @Test
   public void releaseAfterBackLetsItShowAgain() {
      this.popup.showAtLocation(this.anchor, Gravity.NO_GRAVITY, 0, 0);
      this.popup.container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertFalse(shown());
      this.popup.release();
      assertFalse(this.popup.isShowing());
      this.popup.showAtLocation(this.anchor, Gravity.NO_GRAVITY, 0, 0);
      assertTrue(shown());
   }

   private boolean shown() {
      ShadowWindowManagerImpl windows = Shadow.extract(this.activity.getSystemService(Context.WINDOW_SERVICE));
      return windows.getViews().contains(this.popup.container);
   }
}
