package app.filetask;

import static org.junit.Assert.assertEquals;

import com.elderix.sdk.model.AdUnit;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdCacheDatabaseTest {
    @Test
    public void aCachedCampaignIsReadBackAndDroppedOnceMarkedDeleted() {
        AdCacheDatabase db = new AdCacheDatabase(RuntimeEnvironment.getApplication());
        db.insertCampaign("5", AdUnit.AdStatus.READY.ordinal(), 0, 1000L, 0L, 1, 0, 3);
        // The same campaign again replaces its row, counters included.
        db.insertCampaign("5", AdUnit.AdStatus.READY.ordinal(), 1, 1000L, 77L, 2, 1, 3);
        db.insertCampaign("6", AdUnit.AdStatus.MARK_DELETED.ordinal(), 0, 10L, 0L, 0, 0, 0);
        assertEquals(2, db.getCampaigns().size());

        db.deleteMarkedCampaigns();
        List<AdCacheDatabase.CampaignRow> rows = db.getCampaigns();
        assertEquals(1, rows.size());
        assertEquals("5", rows.get(0).campaignId);
        assertEquals(2, rows.get(0).totalImpression);
        assertEquals(77L, rows.get(0).lastView);
        db.close();
    }

    @Test
    public void labelCapsExpireOutsideTheirSlidingWindow() {
        AdCacheDatabase db = new AdCacheDatabase(RuntimeEnvironment.getApplication());
        db.insertLabelFreqCap("games", 3600, 1_000_000L, 2, 5);
        db.insertLabelFreqCap("games", 60, 1_000_000L, 1, 2);
        // An hour's window (in seconds) still holds a view one hour (in ms) ago; a minute's does not.
        db.deleteExpiredLabelFreqCaps(1_000_000L + 3_600_000L);
        List<AdCacheDatabase.LabelFreqCap> caps = db.getLabelFreqCaps();
        assertEquals(1, caps.size());
        assertEquals(3600, caps.get(0).slidingWindow);
        db.close();
    }
}
