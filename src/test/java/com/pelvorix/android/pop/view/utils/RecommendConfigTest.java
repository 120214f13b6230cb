package com.pelvorix.android.pop.view.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendConfigTest {

   // An item's title is in the asked language, or in English where that language has none.
   @Test
   public void itemTitleFallsBackToEnglish() {
      RecommendConfig config = new RecommendConfig();
      config.parseConfig("{\"recommData\":[{\"file\":{\"ext\":\"apk\"},\"recommends\":["
            + "{\"title\":{\"cn\":\"Zh\",\"en\":\"En\"}},{\"title\":{\"en\":\"Only\"}}]}]}", 1, true);
      RecommendResponse.RecommendGroup group = config.getData().groups.get(0);
      assertEquals("Zh", group.items.get(0).getTitle("cn"));
      assertEquals("En", group.items.get(0).getTitle("fr"));
      assertEquals("Only", group.items.get(1).getTitle("cn"));
   }
}
