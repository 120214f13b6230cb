package com.pelvorix.android.biz.cards.cardfactory;

import android.content.Context;

import app.filetask.FeedbackDialog;

/**
 * Opens a page of the content-card engine by its id. The card server is not part of this build,
 * so the only page with content is the feedback page: the feedback form.
 */
public class CardPageLauncher {

   public static void openPage(Context context, String pageId) {
      if ("FEEDBACK_PAGE_ID".equals(pageId)) {
         new FeedbackDialog(context).show();
      }
   }
}
