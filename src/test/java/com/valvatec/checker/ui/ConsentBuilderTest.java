package com.valvatec.checker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.filetask.Consent;

@RunWith(RobolectricTestRunner.class)
public class ConsentBuilderTest {
   // The main window's start reports events: the stats singletons keep this test's application.
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   private final StringBuilder results = new StringBuilder();
   private final Consent.Callback callback = new Consent.Callback() {
      @Override
      public void onResult(boolean accepted) {
         results.append(accepted).append(' ');
      }
   };

   // Shown from the main window: the screen shows until the user agrees, then is not asked again.
   @Test
   public void agreeingIsAskedOnceAndKept() {
      Activity app = Robolectric.buildActivity(Activity.class).setup().get();
      new ConsentBuilder(app).show(callback);
      Intent shown = shadowOf(app).getNextStartedActivity();
      assertEquals(ConsentActivity.class.getName(), shown.getComponent().getClassName());

      ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class, shown).setup().get();
      activity.onClickAgree(null);
      assertEquals("true ", results.toString());

      new ConsentBuilder(app).show(callback);
      assertNull(shadowOf(app).getNextStartedActivity());
      assertEquals("true true ", results.toString());
   }

   // Turning the device recreates the screen; agreeing there still answers the caller.
   @Test
   public void agreeingAfterRotationIsReported() {
      Activity app = Robolectric.buildActivity(Activity.class).setup().get();
      new ConsentBuilder(app).show(callback);
      ActivityController<ConsentActivity> screen = Robolectric.buildActivity(ConsentActivity.class, shadowOf(app).getNextStartedActivity()).setup();
      screen.recreate().get().onClickAgree(null);
      assertEquals("true ", results.toString());
   }

   // Leaving with back is no consent.
   @Test
   public void backRefuses() {
      Activity app = Robolectric.buildActivity(Activity.class).setup().get();
      new ConsentBuilder(app).show(callback);
      ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
      activity.onBackPressed();
      assertEquals("false ", results.toString());
   }
}
