package com.elderix.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.provider.Settings;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.scheduler.EventDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {
    @Test
    public void withdrawingConsentWipesPii() throws Exception {
        Settings.Secure.putString(SdkTests.context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        SharedPreferences prefs = SdkTests.context().getSharedPreferences("consent", 0);
        prefs.edit().putString("IABConsent_SubjectToGDPR", "1").putString("IABConsent_ParsedVendorConsents", "001")
                .putString("IABConsent_ParsedPurposeConsents", "10100").commit();
        CacheStore store = SdkTests.store(new EventDispatcher());
        store.applyAdServingConfig(new JSONObject("{\"vendor_id\": \"3\", \"purpose_ids\": \"10100\"}"));
        assertFalse(store.getConsentManager().getValue("ANDROID_ID_MD5").isEmpty());
        assertEquals("a1", store.getMacroMap().getValue("ANDROID_ID"));

        prefs.edit().putString("IABConsent_ParsedVendorConsents", "000").commit();
        store.getConsentManager().handleConsentKey("IABConsent_ParsedVendorConsents");
        assertEquals("", store.getConsentManager().getValue("ANDROID_ID_MD5"));
        assertEquals("", store.getMacroMap().getValue("ANDROID_ID"));
    }
}
