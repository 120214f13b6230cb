package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The swipe panel's card policy keeps ads within the configured limits: not before the first
 * allowed open of the day, not past the daily count.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyImplTest {
   private final List<Card2> cards = new ArrayList<>();
   private final PolicyCallback callback = new PolicyCallback() {
      @Override
      public void onCardReady(Card2 card) {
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
   public void noLimitConfiguredMeansNoAd() {
      PolicyImpl policy = new PolicyImpl("duswipe");
      config.increaseCurrent("duswipe");
      assertFalse(policy.canShowAd());
      assertFalse(policy.tryShowAd(1000, callback));
      assertEquals(1, cards.size());
   }
}
