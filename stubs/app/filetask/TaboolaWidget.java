// Stand-in for the content-recommendation widget SDK's view (relocated into app.filetask, not
// served). The widget shows the vendor's recommendations page, which cannot be reached from here:
// it stays an empty frame, and rendering it again (d()) only redraws that frame.
package app.filetask;

import android.content.Context;
import android.widget.FrameLayout;

public class TaboolaWidget extends FrameLayout {

   public TaboolaWidget(Context context) {
      super(context);
   }

   /** Renders the widget again. */
   public void d() {
      invalidate();
   }
}
