// Stand-in for the content-recommendation widget SDK's view (relocated into app.filetask, not
// served). The widget shows the vendor's recommendations page, which cannot be reached from here:
// it stays an empty frame holding an empty web view, and rendering it again (d()) only redraws
// that frame. The static members are the ones its inner classes touch.
package app.filetask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class TaboolaWidget extends FrameLayout {

   private final WebView webView;
   private final Handler handler = new Handler(Looper.getMainLooper());
   private boolean scrollDispatched;

   public TaboolaWidget(Context context) {
      super(context);
      webView = new WebView(context);
      addView(webView);
   }

   /** Renders the widget again. */
   public void d() {
      invalidate();
   }

   /** The widget's web view. */
   static WebView f(TaboolaWidget widget) {
      return widget.webView;
   }

   /** Whether a scroll has been dispatched and not yet reset. */
   static boolean g(TaboolaWidget widget) {
      return widget.scrollDispatched;
   }

   static void b(TaboolaWidget widget, boolean dispatched) {
      widget.scrollDispatched = dispatched;
   }

   static Handler h(TaboolaWidget widget) {
      return widget.handler;
   }
}
