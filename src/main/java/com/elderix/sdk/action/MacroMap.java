/*
 * Holds string macro values keyed by name, filled once at construction from device, locale,
 * consent and SDK state supplied by a CacheStore. Reads go through getValue, which checks three
 * sources in order. The cache-busting keys come first and are computed fresh from the clock on
 * every call. The consent manager comes next, and the stored map entries come last. The raw
 * HashMap put and remove are redirected to synchronized helpers that turn null values into empty
 * strings, so callers using either API get the same locking and value rules.
 */
package com.elderix.sdk.action;

import android.content.Context;

import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.cache.ConsentManager;
import com.elderix.sdk.config.BuildConfig;
import com.elderix.sdk.util.Clock;
import com.elderix.sdk.util.EnvironmentInfo;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;
import com.elderix.sdk.util.VideoCodecs;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

public class MacroMap extends HashMap {
    /**
     * Keys in this set are never read from the map: getValue computes them on each call, so an
     * entry stored under one of these names is shadowed.
     */
    private final static Set<String> CACHE_BUST_KEYS = new HashSet<String>(Arrays.asList("CACHEBUSTER",
            "CACHEBUSTING", "NOW", "TIMESTAMP", "ELAPSED_TIME", "UNIX_TIME"));
    
    /**
     * Assigned in populateDefaults from the CacheStore; getValue and hasValue dereference it, and
     * the constructor ensures it is set before any lookup can happen.
     */
    private ConsentManager resolver = null;
    private Clock clock;
    
    /**
     * The clock is taken before populateDefaults runs, and populateDefaults assigns the resolver,
     * so both are in place before the object is returned.
     */
    public MacroMap(CacheStore cacheStore) {
        this.clock = cacheStore.getClock();
        this.populateDefaults(cacheStore);
    }

    /**
     * Produces the time-dependent value for a cache-bust key. CACHEBUSTER and NOW both give the
     * clock's current time as a decimal string, and TIMESTAMP formats that time with milliseconds
     * and a numeric zone offset. ELAPSED_TIME and UNIX_TIME come from their own clock methods,
     * CACHEBUSTING returns eight random characters, and any other key returns an empty string.
     */
    private String macroValue(final String key) {
        if (key.equals("CACHEBUSTER")) {
            return String.valueOf(this.clock.currentTime());
        }
        
        if (key.equals("NOW")) {
            return String.valueOf(this.clock.currentTime());
        }
        
        if (key.equals("TIMESTAMP")) {
            // The formatter uses the device default time zone and locale, so the offset part
            // depends on the device, for example +0100.
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            return sdf.format(new java.util.Date(this.clock.currentTime()));
        }
        
        if (key.equals("ELAPSED_TIME")) {
            return String.valueOf(this.clock.elapsed());
        }
        
        if (key.equals("UNIX_TIME")) {
            return String.valueOf(this.clock.unixTime());
        }
        
        if (key.equals("CACHEBUSTING")) {
            return StringUtils.randomString(8);
        }
        
        return "";
    }
    
    /**
     * Returns the removed string, or null if the key was absent; the cast relies on putValue
     * storing only strings.
     */
    public String removeValue(Object key) {
        
        synchronized (this) {
        
            return (String) super.remove(key);
        
        }
    }
    
    /**
     * A null value is stored as an empty string, so getValue on such a key returns empty rather
     * than null; the previous value or null is returned.
     */
    public String putValue(String key, String value) {
        
        synchronized (this) {
            
            if (value == null) {
                value = "";
            }
            
            return (String) super.put(key, value);
        
        }
    }
    
    /**
     * Called once from the constructor; every value is stored as a string. Device model and
     * manufacturer are trimmed and lower-cased, and their _ENC variants are URL-encoded as UTF-8.
     * If encoding throws, the exception is logged and that one key is left unset instead of
     * aborting the rest.
     */
    void populateDefaults(CacheStore cacheStore) {
        Context context = cacheStore.getContext();
        this.resolver = cacheStore.getConsentManager();
        
        this.putValue("CRYSTAL_ID", EnvironmentInfo.getCrystalId(context));
        this.putValue("DEVICE_ID", cacheStore.getDeviceId());
        this.putValue("SDK_VERSION", String.valueOf(BuildConfig.versionCode));
        
        this.putValue("TEST_MODE", cacheStore.isTestMode() ? "Y" : "N");
        
        this.putValue("APP_VERSION", EnvironmentInfo.getAppVersion(context));
        
        this.putValue("OS_TYPE", "0");
        this.putValue("OS_VERSION", EnvironmentInfo.getOsVersion());
        this.putValue("DEVICE_MODEL", EnvironmentInfo.getDeviceModel().trim().toLowerCase());
        this.putValue("MANUFACTURER", EnvironmentInfo.getManufacturer().trim().toLowerCase());
        
        try {
            this.putValue("DEVICE_MODEL_ENC",
                URLEncoder.encode(EnvironmentInfo.getDeviceModel().trim().toLowerCase(), "UTF-8"));
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            this.putValue("MANUFACTURER_ENC",
                URLEncoder.encode(EnvironmentInfo.getManufacturer().trim().toLowerCase(), "UTF-8"));
        } catch (Exception e) {
            Logger.logException(e);
        }
        
        this.putValue("SCREEN_WIDTH", String.valueOf(VideoCodecs.getScreenWidth()));
        this.putValue("SCREEN_HEIGHT", String.valueOf(VideoCodecs.getScreenHeight()));
        
        // DNT and DNT_ON carry the same flag: 1 when do-not-track is set, 0 otherwise.
        String dnt = cacheStore.isDnt() ? "1" : "0";
        this.putValue("DNT", dnt);
        this.putValue("DNT_ON", dnt);
        
        // Tablets are reported as device type 2, every other device as 1.
        int type = VideoCodecs.isTablet() ? 2 : 1;
        this.putValue("DEVICE_TYPE", String.valueOf(type));
        
        this.putValue("MOBILE_CODE", EnvironmentInfo.getMobileCode(context));
        
        // language code
        this.putValue("LANGUAGE2", Locale.getDefault().getLanguage().trim().toLowerCase());
        
        // getISO3Language throws MissingResourceException when the locale has no three-letter
        // code; the key is then stored as empty so it still exists in the map.
        try {
            this.putValue("LANGUAGE3", Locale.getDefault().getISO3Language().trim().toLowerCase());
        } catch (MissingResourceException e) {
            this.putValue("LANGUAGE3", "");
        }
        
        // country code
        this.putValue("COUNTRY2", Locale.getDefault().getCountry().trim().toLowerCase());
        
        try {
            this.putValue("COUNTRY3", Locale.getDefault().getISO3Country().trim().toLowerCase());
        } catch (MissingResourceException e) {
            this.putValue("COUNTRY3", "");
        }
        
        // connection type
        String connType = "0";
        this.putValue("CONNECTION_TYPE", connType);
        
        // GEO_GROUP_ID and GEO_ID are added only when a geo group id is known; otherwise neither
        // key exists, and getValue returns empty for both.
        if (cacheStore.getGeoGroupId() != null) {
            this.putValue("GEO_GROUP_ID", cacheStore.getGeoGroupId());
            this.putValue("GEO_ID", String.valueOf(cacheStore.getGeoId()));
        }
        
        // support native vast
        this.putValue("SUPPORT_NATIVE_VAST", "Y");
        
        // unit support level
        this.putValue("UNIT_SUPPORT_LEVEL", "1");
        
        // support splash vast
        this.putValue("SUPPORT_SPLASH_VAST", "Y");
        
        // support splash2 vast
        this.putValue("SUPPORT_SPLASH2_VAST", "Y");
        
        // support decision time
        this.putValue("SUPPORT_DECISION_TIME", "Y");
        
        // user group
        this.putValue("UG", String.valueOf(cacheStore.getUserGroup()));
        
        // vpaid script version
        this.putValue("VPAID_SCRIPT_VERSION", EnvironmentInfo.getVpaidScriptVersion());
    }
    
    /**
     * UA is stored before encoding, so it survives an encoding failure. A null agent stores UA as
     * empty, then makes the encoder throw, which is logged, and UA_ENC keeps its previous value.
     */
    public void setUserAgent(String ua) {
        
        try {
            
            this.putValue("UA", ua);
            this.putValue("UA_ENC", URLEncoder.encode(ua, "utf-8"));
            
        } catch (Exception e) {
            
            Logger.logException(e);
        }
    }
    
    /**
     * True for cache-bust keys whatever the map holds, for anything the consent manager reports,
     * or for stored keys; it follows the same order as getValue.
     */
    public boolean hasValue(String key) {
        
        synchronized (this) {
            return MacroMap.CACHE_BUST_KEYS.contains(key) || this.resolver.hasValue(key) || this.containsKey(key);
        }
    }
    
    /**
     * The lookup order decides precedence: a consent-manager value overrides a stored entry of the
     * same name. For example, if both hold DNT, the manager's answer is returned. Unknown keys
     * yield empty, never null.
     */
    public String getValue(final String key) {
        
        synchronized (this) {
            if (MacroMap.CACHE_BUST_KEYS.contains(key)) {
                return this.macroValue(key);
            } else if (this.resolver.hasValue(key)) {
                return this.resolver.getValue(key);
            } else if (this.containsKey(key)) {
                return (String) super.get(key);
            } else {
                return "";
            }
        }
    }
    
    /**
     * Routes HashMap.put through putValue so every write takes the lock and gets the null
     * handling; a non-String key or value throws ClassCastException.
     */
    @Override
    public Object put(Object key, Object value) {
        
        return putValue((String) key, (String) value);
    }
    
    /**
     * Routes HashMap.remove through removeValue so removal takes the same lock as writes.
     */
    @Override
    public Object remove(Object key) {
        
        return removeValue(key);
    }
}
