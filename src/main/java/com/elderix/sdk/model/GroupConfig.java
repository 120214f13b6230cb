/*
 * Holds the parsed ad group configuration and indexes it two ways: a list of groups searched by
 * name, and a map from placement id to its group. fromJson needs updated_time and groups, returns
 * null if either is missing, and skips any group that fails to parse. addGroup keeps the list, the
 * name set and the placement map in step.
 */
package com.elderix.sdk.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupConfig {
    private List<AdGroup> groups = null;
    private Map<String, AdGroup> placementMap = null;
    private HashSet<String> groupNames = null;
    private long updatedTime;

    public GroupConfig() {
        groups = new ArrayList<AdGroup>();
        placementMap = new HashMap<String, AdGroup>();
        groupNames = new HashSet<String>();

        updatedTime = 0;
    }

    public static GroupConfig fromJson(JSONObject json) {
        try {
            GroupConfig cfg = new GroupConfig();
            cfg.updatedTime = json.getLong("updated_time");

            JSONArray jsonGroups = json.getJSONArray("groups");

            int lenArray = jsonGroups.length();
            for (int i=0; i<lenArray; ++i) {
                AdGroup group= AdGroup.fromJson(jsonGroups.getJSONObject(i));
                if (group != null) {
                    cfg.addGroup(group);
                }
            }

            return cfg;
        } catch (Exception ex) {
            return null;
        }
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Linear scan that returns the first group with that name; a null name gives null.
     */
    public AdGroup getGroupByName(String group) {
        if (groups != null && group != null) {
            for(AdGroup g : groups) {
                if (g.getName().equals(group)) {
                    return g;
                }
            }
        }

        return null;
    }

    public void addGroup(AdGroup group) {
        groups.add(group);
        // The set drops repeated names while groups keeps every instance, so two groups may share
        // a name and only the first is found by getGroupByName.
        groupNames.add(group.getName());

        for (Placement placement : group.getPlacements()) {
            // A placement id listed in several groups maps to the group added last.
            placementMap.put(placement.getId(), group);
        }
    }

    public AdGroup getGroupByPlacement(String placementId) {
        if (placementMap != null) {
            return placementMap.get(placementId);
        }

        return null;
    }

    public List<AdGroup> getGroups() {
        return groups;
    }


    public HashSet<String> getGroupNames() {
        return groupNames;
    }
}
