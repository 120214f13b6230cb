package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web view (sign-in pages).
 */
public class ESWebView extends WebView {
   public ESWebView(Context context) {
      super(context);
   }

   public ESWebView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}
