package com.pelvorix.android.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.StatsReporter;

import java.lang.reflect.Field;

import app.filetask.TokenStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateOAuthNetDiskTest {

   /** The result reaches the stats singletons, which keep this test's Application. */
   @After
   public void forgetStatsSingletons() throws Exception {
      for (Class<?> type : new Class<?>[] { StatisticsManager.class, StatsReporter.class, com.dianxinos.dxservice.core.b.class }) {
         Field instance = type.getDeclaredField("instance");
         instance.setAccessible(true);
         instance.set(null, null);
      }
   }

   private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
      long deadline = System.currentTimeMillis() + 10000;
      while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(20);
      }
      assertTrue(condition.getAsBoolean());
   }

   @Test
   public void providerRedirectWithCodeSavesTheToken() throws Exception {
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateOAuthNetDisk.class).putExtra("nettype", "gdrive");
      final CreateOAuthNetDisk screen = Robolectric.buildActivity(CreateOAuthNetDisk.class, intent).setup().get();
      final WebView web = screen.findViewById(R.id.web_view);
      // The sign-in page comes from the token service's address.
      waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
      assertEquals(TokenStore.getAuthUrl("gdrive"), shadowOf(web).getLastLoadedUrl());
      // The provider sends the user back with a code, which the service exchanges for a token.
      shadowOf(web).getWebViewClient().onPageStarted(web, "http://localhost/?code=abc", null);
      waitFor(() -> screen.isFinishing());
      assertEquals("gdrive-abc", PreferenceManager.getDefaultSharedPreferences(screen)
            .getString("token:gdrive://gdrive-abc:fake@gdrive/", null));
   }
}
