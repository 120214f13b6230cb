package com.elderix.sdk.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.model.AdUnit;

import app.filetask.AdCacheDatabase;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetUtilsTest {
    private static AdUnit ad(String extra) throws Exception {
        return AdUnit.fromJson(new JSONObject("{\"campaign_id\": 7, \"format\": \"NATIVE_IMAGE\", " + extra + "}"));
    }

    @Test
    public void frequencyCapHoldsWithinItsWindow() throws Exception {
        AdUnit ad = ad("\"event_rule\": {\"labels\": [\"brand\"]}, \"frequency_caps\": {\"brand\": [{\"window\": 3600, \"cap\": 2}]}");
        EventChecker caps = new EventChecker(new AdCacheDatabase(SdkTests.context()));
        caps.addRule("brand", ad.getFrequencyRules().getRule("brand"));
        long now = System.currentTimeMillis();
        caps.recordImpression(7, ad.getFrequencyRules().getKeys(), now);
        assertFalse(AssetUtils.hasTriggeredEvent(ad.getEventRule(), now, caps));
        caps.recordImpression(7, ad.getFrequencyRules().getKeys(), now + 1000);
        assertTrue(AssetUtils.hasTriggeredEvent(ad.getEventRule(), now + 1000, caps));
        caps.reset();
        assertTrue("caps survive a reload", AssetUtils.hasTriggeredEvent(ad.getEventRule(), now + 2000, caps));
        assertFalse(AssetUtils.hasTriggeredEvent(ad.getEventRule(), now + 3601000, caps));
    }

    @Test
    public void expiredAdIsSkipped() throws Exception {
        long now = System.currentTimeMillis();
        AdUnit live = ad("\"delivery_setting\": {\"expiry_time\": " + (now + 60000) + "}");
        AdUnit expired = ad("\"delivery_setting\": {\"expiry_time\": " + (now - 60000) + "}");
        EventChecker caps = new EventChecker(new AdCacheDatabase(SdkTests.context()));
        live.setStatus(AdUnit.AdStatus.READY);
        expired.setStatus(AdUnit.AdStatus.READY);
        assertFalse(AssetUtils.shouldSkip(live, now, 0, 1, false, caps, 1));
        assertTrue(AssetUtils.shouldSkip(expired, now, 0, 1, false, caps, 1));
        assertTrue(AdUnit.fromJson(new JSONObject("{\"campaign_id\": 8, \"format\": \"NATIVE_IMAGE\", \"end_time\": " + (now - 1) + "}")).isExpired());
    }

    @Test
    public void aUtcScheduleKeepsItsWeekdayWhereWeeksStartOnMonday() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            long monday = 1797244200000L; // Monday 14 December 2026, 10:30 UTC
            AdUnit ad = ad("\"delivery_setting\": {\"local_time\": false, \"schedule\": [[], [10], [], [], [], [], []]}");
            assertTrue(AssetUtils.isTimeInRule(ad.getDeliverySetting(), monday));
            assertFalse(AssetUtils.isTimeInRule(ad.getDeliverySetting(), monday + 24 * 3600000L));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
