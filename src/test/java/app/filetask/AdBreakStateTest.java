package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elderix.sdk.model.AdUnit;
import com.torrobex.sdk.CEAdBreak;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How many more ads each kind of ad break asks the preloader for, as ads are served and played.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBreakStateTest {

   private static CEAdBreak adBreak(int type, int maxAd, long duration) {
      CEAdBreak adBreak = new CEAdBreak();
      adBreak.setType(type);
      adBreak.setMaxAd(maxAd);
      adBreak.setDuration(duration);
      return adBreak;
   }

   private static AdUnit unit(long duration) throws Exception {
      AdUnit unit = AdUnit.fromJson(new JSONObject("{\"campaign_id\":7,\"format\":\"CARD_VIDEO_GENERAL\"}"));
      unit.setDuration(duration);
      return unit;
   }

   @Test
   public void eachBreakTypeAsksForAdsUntilItIsFilled() throws Exception {
      assertNull(AdBreakState.create(null));
      assertNull(AdBreakState.create(adBreak(5, 1, -1)));

      AdBreakState nonSkippable = AdBreakState.create(adBreak(1, -1, -1));
      assertEquals(1, nonSkippable.getDependency());
      nonSkippable.addUnit(unit(15000));
      assertTrue(nonSkippable.isFinished());
      assertEquals(0, nonSkippable.getDependency());

      AdBreakState count = AdBreakState.create(adBreak(3, 2, -1));
      count.addUnit(unit(10000));
      assertEquals(1, count.getDependency());
      count.addUnit(unit(-1));
      assertEquals("a unit without a duration is not counted", 1, count.getUnitCount());
      count.addUnit(unit(10000));
      assertTrue(count.isFinished());

      AdBreakState duration = AdBreakState.create(adBreak(2, -1, 60000));
      duration.addUnit(unit(15000));
      duration.setCurrent(2, 30000);
      assertEquals("45000 ms left at 15000 ms an ad", 3, duration.getDependency());
      duration.setCurrent(-1, 0);
      assertEquals(3, duration.getDependency());
      duration.addUnit(unit(45000));
      assertTrue(duration.isFinished());

      AdBreakState replay = AdBreakState.create(adBreak(4, -1, -1));
      replay.addUnit(unit(15000));
      replay.setCurrent(2, 30000);
      assertEquals(0, replay.getDependency());
      assertFalse(replay.isFinished());
   }
}
