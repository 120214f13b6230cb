/*
 * Stores device identifiers and location as strings under fixed upper-case keys, adding hashed
 * copies of the advertising and Android ids. get is overridden so it never returns null: a missing
 * key and a stored null both read as an empty string.
 */
package com.elderix.sdk.model;

import java.util.HashMap;
import java.util.Set;

import com.elderix.sdk.util.StringUtils;

public class PiiMap extends HashMap<String, String> {
    public String getString(Object key) {
        String value = super.get(key);
        return value != null ? value : "";
    }

    public void setIdfa(String idfa) {
        // The raw id and its hashes are set or cleared together, so they never disagree after a
        // call.
        if (idfa != null) {
            put("IDFA", idfa);
            put("IDFA_MD5", StringUtils.md5(idfa));
            put("IDFA_SHA1", StringUtils.sha1(idfa));
        } else {
            remove("IDFA");
            remove("IDFA_MD5");
            remove("IDFA_SHA1");
        }
    }

    public void setAndroidId(String androidId) {
        if (androidId != null) {
            put("ANDROID_ID", androidId);
            put("ANDROID_ID_MD5", StringUtils.md5(androidId));
        } else {
            remove("ANDROID_ID");
            remove("ANDROID_ID_MD5");
        }
    }

    public void setIp(String ip) {
        // A null ip is stored as a null value, which get then reports as an empty string.
        put("IP", ip);
    }

    public void setIpv6(String ipv6) {
        put("IPV6", ipv6);
    }

    public void setLatitude(String lat) {
        put("LATITUDE", lat);
    }

    public void setLongitude(String lon) {
        put("LONGITUDE", lon);
    }

    @Override
    public String get(Object key) {
        return getString(key);
    }

    @Override
    public String toString() {
        if (size() == 0)
            return "PII=[]";

        StringBuilder sb = new StringBuilder();
        sb.append("PII=[");

        Set<String> keys = keySet();
        for (String k : keys) {
            sb.append(k).append(":").append(getString(k)).append(",");
        }

        // Drops the trailing comma; for example, one entry IP=a gives PII=[IP:a]. The empty case
        // returns earlier, because this step would otherwise cut the opening bracket.
        sb.setLength(sb.length()-1);
        sb.append("]");

        return sb.toString();
    }
}
