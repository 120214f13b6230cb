package com.pelvorix.android.pop.app.premium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.TraceRoute;

/**
 * Plain stand-in for the premium purchase page: no billing service is part of this build (the
 * purchase state stays unpaid), so the page only says that premium cannot be bought here.
 */
public class PremiumPageActivity extends Activity {

   public static void start(Context context, int from, String source, TraceRoute route) {
      Intent intent = new Intent(context, PremiumPageActivity.class);
      intent.putExtra("from", from);
      intent.putExtra("source", source);
      intent.putExtra(TraceRoute.KEY_SOURCE, (Parcelable) route);
      if (!(context instanceof Activity)) {
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      TextView text = new TextView(this);
      text.setText(R.string.premium_unavailable);
      this.setContentView(text);
   }
}
