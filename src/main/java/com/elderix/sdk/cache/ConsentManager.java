/*
 * Tracks whether the IAB consent values in shared preferences allow this SDK to keep personal
 * data, and gates that data on the answer. A change to any of the five IAB keys becomes an event.
 * handleConsentKey and fetchConsentValues read the values into an upper-cased cache, and
 * updateConsent recomputes consent from them together with the GDPR default, vendor ID and purpose
 * IDs set by loadConfig. Gaining consent stores the advertising ID, Android ID and IP addresses in
 * PiiMap storage; losing it clears storage and notifies the ConsentListener. getValue and hasValue
 * answer from the cache first, and from storage only while consent is given.
 */
package com.elderix.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Handler;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.model.GeoInfo;
import com.elderix.sdk.model.PiiMap;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.elderix.sdk.util.AdvertisingIdHelper;
import com.elderix.sdk.util.DeviceInfo;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ConsentManager {

    /**
     * Upper-cased IAB key names, so the preference listener matches changed keys regardless of
     * case.
     */
    private static final HashSet<String> consentKeys = new HashSet<>();

    static {
        consentKeys.add("IABConsent_CMPPresent".toUpperCase());
        consentKeys.add("IABConsent_SubjectToGDPR".toUpperCase());
        consentKeys.add("IABConsent_ConsentString".toUpperCase());
        consentKeys.add("IABConsent_ParsedPurposeConsents".toUpperCase());
        consentKeys.add("IABConsent_ParsedVendorConsents".toUpperCase());
    }

    private Context context;
    private ConsentListener listener = null;

    /**
     * GDPR default from loadConfig; it applies only when the SubjectToGDPR preference is absent.
     */
    private boolean gdprEnabled = true;
    /**
     * The GDPR state last applied by updateConsent, which isGdprEnabled reports.
     */
    private boolean gdprState;

    private boolean consentGiven = false;
    private GeoInfo adConfig = null;

    private PiiMap storage;

    private EventDispatcher eventDispatcher;
    private SharedPreferences prefs;

    private String purposeConsents = null;
    private String subjectToGdpr = null;
    private String vendorConsents = null;
    private int vendorId = -1;
    /**
     * Required purposes as a bit string; each '1' at position i must be matched by a '1' at the
     * same position of the parsed purpose consents.
     */
    private String purposeIds = "10100";
    private HashMap<String, String> consentCache = null;
    private OnSharedPreferenceChangeListener prefListener = null;

    public ConsentManager(Context context, EventDispatcher ec, SharedPreferences prefs) {
        this.context = context;
        this.eventDispatcher = ec;

        this.gdprState = gdprEnabled;

        this.storage = new PiiMap();
        this.consentCache = new HashMap<>();
        this.prefs = prefs;

        if (this.prefs != null) {
            // Kept in a field because SharedPreferences holds registered listeners only weakly.
            // Only the IAB keys raise an event, and the event carries the key that changed.
            prefListener = new OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    try {
                        if (consentKeys.contains(key.toUpperCase())) {
                            Bundle b = new Bundle();
                            b.putInt("type", EventDispatcher.EventType.SHARED_PREFERENCE_CHANGED.ordinal());
                            b.putString("shared_preference_key", key);
                            eventDispatcher.dispatchEvent(b);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            };
            this.prefs.registerOnSharedPreferenceChangeListener(prefListener);
        }
    }

    private void cacheValue(String key, String value) {
        consentCache.put(key.toUpperCase(), value);
    }

    private void saveUserTags(List<String> tags) {
        // Removes USER_TAGS:1, USER_TAGS:2 and so on up to the first missing or empty key, then
        // writes the new tags starting at 1. For example, tags [a, b] become USER_TAGS:1=a and
        // USER_TAGS:2=b, and a null list only clears.
        for (int i = 1; i < Integer.MAX_VALUE; i++) {
            String key = String.format("USER_TAGS:%s", i);
            String value = storage.getString(key);
            if (value == null || value.equals("")) {
                break;
            }
            storage.remove(key);
        }
        for (int i = 0; tags != null && i < tags.size(); i++) {
            String key = String.format("USER_TAGS:%s", i + 1);
            storage.put(key, tags.get(i));
        }
    }

    private String readPref(String key) {
        String value = null;
        if (null != prefs) {
            try {
                value = prefs.getString(key, null);
            } catch (Exception e) {
                Logger.logException(e);
            }
            // A missing preference also removes its cached copy, so getValue stops reporting it;
            // without prefs nothing is read or cached and null is returned.
            if (value == null) {
                removeCached(key);
            } else {
                cacheValue(key, value);
            }
        }

        return value;
    }

    private void removeCached(String key) {
        consentCache.remove(key.toUpperCase());
    }

    private void saveCmpPresent() {
        if (null != prefs) {
            // This key is stored as a boolean, unlike the others, and is cached as "1" or "0".
            boolean result = prefs.getBoolean("IABConsent_CMPPresent", false);
            String value = result ? "1" : "0";
            cacheValue("IABConsent_CMPPresent", value);
        }
    }

    private void updateConsent() {
        boolean enableGdpr = false;
        // An explicit SubjectToGDPR of "1" enables GDPR and any other value disables it; the
        // config default applies only when the preference is absent.
        if (null != subjectToGdpr) {
            enableGdpr = subjectToGdpr.equals("1");
        } else {
            enableGdpr = gdprEnabled;
        }
        if (AppConfig.developMode) {
            if (enableGdpr != gdprState) {
                Logger.logWarning("comply GDPR is changed to [" + enableGdpr + "]");
            }
        }

        gdprState = enableGdpr;
        // Without GDPR, consent is always given; with GDPR, both the vendor and the purpose checks
        // must pass.
        boolean consent = !gdprState || hasVendorAndPurposeConsent();
        // Side effects run only when the result changes, so repeating a call with the same inputs
        // does nothing. setListener must have run before a change reaches this point, because the
        // listener is called directly.
        if (consent != consentGiven) {
            if (AppConfig.developMode) {
                Logger.logWarning("consent is changed to[" + consent + "]");
            }
            consentGiven = consent;
            if (consentGiven) {
                // Uses the advertising ID the listener holds under key 17; if there is none, an
                // event asks for it to be fetched.
                String idfa = listener.getString(17, null);
                if (StringUtils.isEmpty(idfa)) {
                    Bundle b = new Bundle();
                    b.putInt("type", EventDispatcher.EventType.ALLOW_TO_USE_IDFA.ordinal());
                    eventDispatcher.dispatchEvent(b);
                } else {
                    storage.setIdfa(idfa);
                }
                storage.setAndroidId(DeviceInfo.getAndroidId(context));
                storeDeviceIds();
            } else {
                // Losing consent wipes all stored personal data and the listener's copy of the
                // advertising ID.
                storage.clear();
                listener.setString(17, null);
                listener.onConsentReset();
            }
            if (AppConfig.developMode) {
                Logger.logWarning(this.toString());
            }
        }
    }

    @Override
    public String toString() {
        String info = "";
        Iterator iterator = consentCache.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            info += "[" + key + "]=[" + consentCache.get(key) + "],";
        }
        info = "isAllowed[" + isAllowed() + "], vendorId[" + vendorId + "], enableGDPR[" + gdprEnabled + "]" + info + storage;
        return info;
    }

    private boolean isConsentGiven() {
        return consentGiven;
    }

    private void storeDeviceIds() {
        if (null != adConfig && null != adConfig.getIp()) {
            storage.setIp(adConfig.getIp());
        }
        if (null != adConfig && null != adConfig.getIpv6()) {
            storage.setIpv6(adConfig.getIpv6());
        }
    }

    /**
     * Returns an empty list without consent or when adFree is true. Duplicates are dropped in
     * first-seen order, so [a, b, a] gives [a, b], but storage receives the list as it was read.
     */
    List<String> getAudienceTags(FileCache fileCache, boolean adFree) {
        List<String> tags = new ArrayList<String>();
        if (isConsentGiven() && !adFree) {
            List<String> userTags = (List<String>) fileCache.readList(".audience_user_tags");
            if (null != userTags && userTags.size() > 0) {
                for (String tag : userTags) {
                    if (!tags.contains(tag)) {
                        tags.add(tag);
                    }
                }
            }
            saveUserTags(userTags);
        }

        return tags;
    }

    void refreshConsent() {
        updateConsent();
    }

    public void requestIdfa(Handler handler, AdvertisingIdHelper adIdUtils, EventDispatcher ec) {
        adIdUtils.fetchAdvertisingInfoAsync(context, isConsentGiven(), new AdvertisingIdHelper.AdInfoCallback() {
            @Override
            public void onAdInfo(final String idfa, final boolean dnt) {
                // The result is applied on the handler's thread, where consent is checked again
                // because it may have changed during the fetch; the DNT flag is forwarded either
                // way.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (AppConfig.developMode) {
                                Logger.logWarning("get idfa " + idfa + ", dnt " + dnt);
                            }
                            if (isConsentGiven()) {
                                storage.setIdfa(idfa);

                                if (listener != null) {
                                    listener.setString(17, idfa);
                                }
                            }

                            if (listener != null) {
                                listener.onDntChanged(dnt);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }, ec);
    }

    void loadConfig(ServingConfig config) {
        if (null != config) {
            // A null config resets the GDPR default to true. A missing or unparsable vendor ID
            // becomes -1, which makes hasVendorAndPurposeConsent fail.
            gdprEnabled = config.isGdprEnabled();
            purposeIds = config.getPurposeIds();
            String vendor = config.getVendorId();
            if (null != vendor) {
                try {
                    vendorId = Integer.parseInt(vendor);
                } catch (Exception e) {
                    vendorId = -1;
                }
            } else {
                vendorId = -1;
            }
        } else {
            gdprEnabled = true;
        }
    }

    void setListener(ConsentListener l) {
        listener = l;
    }

    void setAdConfig(GeoInfo c) {
        adConfig = c;
    }

    public void handleConsentKey(String key) {
        if (AppConfig.developMode) {
            Logger.logWarning("handle consent key [" + key + "]");
        }
        // Matches key names exactly. The consent string is only cached, while the other three
        // consent inputs also recompute consent.
        switch (key) {
            case "IABConsent_CMPPresent":
                saveCmpPresent();
                break;
            case "IABConsent_ConsentString":
                readPref("IABConsent_ConsentString");
                break;
            case "IABConsent_ParsedPurposeConsents":
                purposeConsents = readPref("IABConsent_ParsedPurposeConsents");
                updateConsent();
                break;
            case "IABConsent_SubjectToGDPR":
                subjectToGdpr = readPref("IABConsent_SubjectToGDPR");
                updateConsent();
                break;
            case "IABConsent_ParsedVendorConsents":
                vendorConsents = readPref("IABConsent_ParsedVendorConsents");
                updateConsent();
                break;
            default:
                break;
        }
    }

    public String getValue(String key) {
        // Both maps are looked up with the upper-cased key. Cached IAB values are returned
        // whatever the consent state; stored personal values are returned only while consent is
        // given, otherwise an empty string.
        String k = key.toUpperCase();
        if (consentCache.containsKey(k)) {
            return consentCache.get(k);
        } else {
            if (isConsentGiven()) {
                return storage.getString(k);
            } else {
                return "";
            }

        }
    }

    boolean hasVendorAndPurposeConsent() {
        // vendorId counts from 1, so vendor 5 needs '1' at index 4 of the vendor consent string,
        // and a shorter string fails.
        if (vendorId <= 0) {
            if (AppConfig.developMode) {
                Logger.logWarning("there is no vendor id for acmeads");
            }
            return false;
        } else if (StringUtils.isEmpty(vendorConsents) || StringUtils.isEmpty(purposeConsents)) {
            if (AppConfig.developMode) {
                Logger.logWarning("there is no vendor consent or purpose consent");
            }
            return false;
        } else if (vendorConsents.length() < vendorId || vendorConsents.charAt(vendorId - 1) != '1') {
            if (AppConfig.developMode) {
                Logger.logWarning("there is no consent for vendor id[" + vendorId + "][" + vendorConsents + "]");
            }
            return false;
        }

        // Only the prefix up to the last required purpose must be covered. For example, purposeIds
        // "10100" gives "101", so purposeConsents needs at least 3 characters with '1' at indexes
        // 0 and 2.
        int lastIndex = purposeIds.lastIndexOf("1");
        if (-1 == lastIndex) {
            if (AppConfig.developMode) {
                Logger.logWarning("there is no purpose [" + purposeIds + "]");
            }
            return false;
        }

        String purpose = purposeIds.substring(0, lastIndex + 1);
        if (purposeConsents.length() < purpose.length()) {
            if (AppConfig.developMode) {
                Logger.logWarning("there is no consent for purpose id[" + purposeIds + "][" + purposeConsents + "]");
            }
            return false;
        }
        // every purpose required by the config must be consented
        for (int i = 0; i < purpose.length(); i++) {
            char idChar = purpose.charAt(i);
            if (idChar == '1') {
                if (idChar != purposeConsents.charAt(i)) {
                    if (AppConfig.developMode) {
                        Logger.logWarning("there is no consent for purpose id[" + purposeIds + "][" + purposeConsents + "]");
                    }
                    return false;
                }
            }
        }

        return true;
    }

    void fetchConsentValues() {
        // Loads all five values into the cache and fields without recomputing consent;
        // refreshConsent does that.
        saveCmpPresent();
        readPref("IABConsent_ConsentString");
        subjectToGdpr = readPref("IABConsent_SubjectToGDPR");
        purposeConsents = readPref("IABConsent_ParsedPurposeConsents");
        vendorConsents = readPref("IABConsent_ParsedVendorConsents");
    }

    public boolean hasValue(String key) {
        String k = key.toUpperCase();

        // && binds tighter than ||, so storage counts only while consent is given.
        return consentCache.containsKey(k) || isConsentGiven() && storage.containsKey(k);
    }

    boolean isAllowed() {
        return isConsentGiven();
    }

    void applyIds() {
        // Refreshes the IP addresses from the current geo info, but only while consent is given.
        if (isConsentGiven()) {
            storeDeviceIds();
        }
    }

    public void storeLocation() {
        if (isConsentGiven()) {
            // Stores the last known location as strings, only with consent and only when a
            // location is available.
            double[] latlng = DeviceInfo.getLastLocation(context);
            if (null != latlng) {
                storage.setLatitude(String.valueOf(latlng[0]));
                storage.setLongitude(String.valueOf(latlng[1]));
            }
        }
    }

    public boolean isGdprEnabled() {
        return gdprState;
    }

    public void clearStorage() {
        storage.clear();
    }

    /**
     * Key-value access and callbacks supplied by the owner; this class keeps the advertising ID
     * under key 17.
     */
    public interface ConsentListener {
        String getString(int key, String defaultValue);

        void setString(int key, String value);

        void onDntChanged(boolean isDnt);

        void onConsentReset();
    }

}
