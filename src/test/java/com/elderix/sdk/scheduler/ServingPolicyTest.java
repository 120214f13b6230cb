package com.elderix.sdk.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.media.EventChecker;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.GroupConfig;

import app.filetask.AdCacheDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServingPolicyTest {
    private static final String AD = "{\"campaign_id\": %d, \"ad_id\": %d, \"format\": \"NATIVE_IMAGE\", \"layer\": %d,"
            + " \"placement_groups\": [\"feed\"], \"delivery_setting\": {}, \"audience_targeting\": {\"tags\": %s}}";

    @Test
    public void storedAdIsServedToItsPlacement() throws Exception {
        AdCacheDatabase db = new AdCacheDatabase(SdkTests.context());
        db.insertResponse(String.format(AD, 1, 11, 1, "[]"));
        db.insertResponse(String.format(AD, 2, 22, 3, "[[\"sports\"]]"));
        List<AdUnit> stored = new ArrayList<AdUnit>();
        for (int i = 0; i < db.getResponses().size(); i++) {
            AdUnit ad = AdUnit.fromJson(new JSONObject(db.getResponses().valueAt(i)));
            ad.setStatus(AdUnit.AdStatus.READY);
            stored.add(ad);
        }
        GroupConfig groups = GroupConfig.fromJson(new JSONObject(
                "{\"updated_time\": 1, \"groups\": [{\"name\": \"feed\", \"type\": \"NATIVE\", \"placements\": [\"home_feed\"]}]}"));
        ServingPolicy policy = new ServingPolicy(SdkTests.store(new EventDispatcher()));
        policy.updateAdList(stored, groups, new JSONObject(), new EventChecker(db));

        long now = System.currentTimeMillis();
        AdUnit plain = policy.selectAd(now, "k1", "home_feed", 0, 0, 1, false, null, null, null, false);
        AdUnit sports = policy.selectAd(now, "k2", "home_feed", 0, 0, 1, false, null, null, Arrays.asList("sports"), false);
        assertEquals(1, plain.getCampaignId());
        assertEquals("the higher layer wins when its tags match", 2, sports.getCampaignId());
        assertNull(policy.selectAd(now, "k3", "other_placement", 0, 0, 1, false, null, null, null, false));
        db.close();
    }
}
