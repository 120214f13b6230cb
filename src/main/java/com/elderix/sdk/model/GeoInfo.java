/*
 * Parses the geo lookup part of a server response. fromJson requires geo_group and geo_id, and
 * treats an empty or "null" group as no geo information. It fills server time, addresses and tags
 * from optional keys, and logs and returns null on any parse error.
 */
package com.elderix.sdk.model;

import java.util.ArrayList;
import java.util.List;

import com.elderix.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoInfo {
    private String geoGroup = null;
    private int geoId = -321;
    private String ip = null;
    private String ipv6 = null;
    private List<String> tags = new ArrayList<String>();
    private long serverTime = -1;

    public static GeoInfo fromJson(JSONObject json) {
        try {
            GeoInfo geo = new GeoInfo();

            geo.geoGroup = json.getString("geo_group");
            if (geo.geoGroup.isEmpty() || geo.geoGroup.equalsIgnoreCase("null")) {
                return null;
            }

            geo.geoId = json.getInt("geo_id");
            // Without server_time, the device's current clock time is used.
            geo.serverTime = json.optLong("server_time", System.currentTimeMillis());
            // Missing addresses stay null rather than becoming empty strings.
            geo.ip = json.optString("ip", null);
            geo.ipv6 = json.optString("ipv6", null);

            JSONArray jsonTags = json.optJSONArray("tags");
            if (jsonTags != null) {
                for (int i=0; i<jsonTags.length(); ++i) {
                    // Entries are read as text, so a number becomes its string form.
                    geo.tags.add(jsonTags.optString(i));
                }
            }

            return geo;
        } catch (Exception ex) {
            Logger.logException(ex);
            return null;
        }
    }

    public String getGeoGroup() {
        return geoGroup;
    }

    public int getGeoId() {
        return geoId;
    }

    public String getIp() {
        return ip;
    }

    public String getIpv6() {
        return ipv6;
    }

    public List<String> getTags() {
        return tags;
    }

    public long getServerTime() {
        return serverTime;
    }
}
