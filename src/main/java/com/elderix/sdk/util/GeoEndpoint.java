/*
 * Builds the geo lookup URL from the cache store's base URL and appends the stored latitude and
 * longitude as query parameters when both are present. It returns null when the scheduler, its
 * context, the cache store or the base URL is missing.
 */
package com.elderix.sdk.util;

import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.cache.ConsentManager;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.scheduler.EventScheduler;

public class GeoEndpoint {
    public static String buildUrl(EventScheduler scheduler, CacheStore cacheStore) {
        if ((scheduler != null) && (scheduler.getContext() != null) && (cacheStore != null)) {
            String url = cacheStore.getGeoUrl();
            if (url == null) {
                return null;
            } else {
                ConsentManager consentManager = cacheStore.getConsentManager();
                // Called before the LATITUDE and LONGITUDE values are read back from the same
                // manager.
                consentManager.storeLocation();
                String latitude = consentManager.getValue("LATITUDE");
                String longitude = consentManager.getValue("LONGITUDE");
                if ((!StringUtils.isBlank(latitude)) && (!StringUtils.isBlank(longitude))) {
                    // A base "geo" with 1.5 and 2.5 gives "geo?lat=1.5&long=2.5"; if either value
                    // is blank, the base URL is returned unchanged.
                    url = String.format("%s?lat=%s&long=%s", url, latitude, longitude);
                }

                if (AppConfig.developMode) {
                    Logger.logDebug(String.format("GeoEndpoint = %s", url), new Object[0]);
                }

                return url;
            }
        }

        return null;
    }
}
