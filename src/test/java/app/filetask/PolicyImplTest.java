package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.pelvorix.stubs.LoopbackServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The swipe panel's card policy keeps ads within the configured limits: not before the first
 * allowed open of the day, not past the daily count, not within the gap after an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyImplTest {
   private final List<SwipeCard> cards = new ArrayList<>();
   private final PolicyCallback callback = new PolicyCallback() {
      @Override
      public void onCardReady(SwipeCard card) {
         cards.add(card);
      }
   };
   private AdConfig config;

   @Before
   public void setUp() {
      config = AdConfig.getInstance();
   }

   @Test
   public void noAdBeforeFirstAllowedOpenNorPastDailyLimit() {
      config.setLimitCount("duswipe", 1);
      config.setShowOccasion("duswipe", 2);
      PolicyImpl policy = new PolicyImpl("duswipe");

      config.increaseCurrent("duswipe");
      assertFalse(policy.tryShowAd(1000, callback));
      assertEquals(1, cards.size());
      assertEquals(1, cards.get(0).getType());

      config.increaseCurrent("duswipe");
      assertTrue(policy.canShowAd());
      assertTrue(policy.tryShowAd(1000, callback));
      // the ad stand-in has no server here: the pull fails and a fallback card comes instead
      ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
      assertEquals(2, cards.size());

      config.increaseShowCount("duswipe");
      assertFalse(policy.canShowAd());
      assertFalse(policy.tryShowAd(1000, callback));
   }

   @Test
   public void shownAdCountsAndTheNextWaitsTheGap() throws Exception {
      File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ads");
      new File(root, "dcmobile").mkdirs();
      try (FileWriter ad = new FileWriter(new File(root, "dcmobile/0.json"))) {
         ad.write("{\"title\": \"Maps\", \"cta\": \"Open\", \"source\": \"loopback\"}");
      }
      LoopbackServer server = new LoopbackServer(root);
      System.setProperty("dcmobile.server", server.getBaseUrl());
      try {
         config.setLimitCount("duswipe", 5);
         config.setShowOccasion("duswipe", 1);
         config.setTriggerSpan("duswipe", 2, 2);
         PolicyImpl policy = new PolicyImpl("duswipe");
         config.increaseCurrent("duswipe");
         assertTrue(policy.tryShowAd(5000, callback));
         for (int i = 0; i < 100 && cards.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
         }
         assertEquals(3, cards.get(0).getType());
         policy.onCardClosed(cards.get(0));
         assertEquals(1, config.getShowCount("duswipe"));
         // a gap of 2 opens: the 2nd and 3rd open show no ad, the 4th may
         for (int open = 2; open <= 3; open++) {
            config.increaseCurrent("duswipe");
            assertFalse(policy.tryShowAd(5000, callback));
         }
         config.increaseCurrent("duswipe");
         assertTrue(policy.tryShowAd(5000, callback));
      } finally {
         System.clearProperty("dcmobile.server");
         server.stop();
      }
   }

   @Test
   public void noLimitConfiguredMeansNoAd() {
      PolicyImpl policy = new PolicyImpl("duswipe");
      config.increaseCurrent("duswipe");
      assertFalse(policy.canShowAd());
      assertFalse(policy.tryShowAd(1000, callback));
      assertEquals(1, cards.size());
   }
}
