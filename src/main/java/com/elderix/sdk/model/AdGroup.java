/*
 * Builds a named ad group and its placements from a JSON object. fromJson reads name, type, an
 * optional group_type and blocking. When group_type is missing or unrecognised, it fills in the
 * group type from the ad type. It then adds one Placement per entry of placements, each carrying
 * the group's ad and group types. Any exception during parsing makes fromJson return null, so a
 * group is either complete or absent.
 */
package com.elderix.sdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdGroup {
    private String name = null;
    private AdType type = null;
    private GroupType group = null;
    /**
     * Created in the constructor, so it is non-null for every instance; addPlacement keeps
     * duplicates and insertion order.
     */
    private List<Placement> placements = null;
    private boolean blocking = false;

    public AdGroup(AdType type, GroupType group, String name, boolean blocking) {
        placements = new ArrayList<Placement>();

        this.type = type;
        this.group = group;
        this.name = name;
        this.blocking = blocking;
    }

    public static AdGroup fromJson(JSONObject json) {
        try {
            String name = json.getString("name");
            String typeStr = json.getString("type");

            String groupTypeStr = null;
            if (json.has("group_type")) {
                groupTypeStr = json.getString("group_type");
            }

            AdType type = AdType.parse(typeStr);
            // A missing blocking key reads as false.
            boolean blocking = json.optBoolean("blocking");
            // parse gives UNKNOWN for a null or unknown string, which sends both cases into the
            // derivation below.
            GroupType groupType = GroupType.parse(groupTypeStr);

            if (groupType == GroupType.UNKNOWN && type != null) {
                // Derive the group type from the ad type when none is given
                switch (type) {
                    case SPLASH:
                        groupType = GroupType.SPLASH;
                        break;
                    case STREAM:
                        groupType = GroupType.STREAM;
                        break;
                    case CONTENT:
                        groupType = GroupType.CONTENT;
                        break;
                    case CARD:
                    case UNKNOWN:
                        groupType = GroupType.UNKNOWN;
                        break;
                    // NATIVE lands here and keeps UNKNOWN, as CARD does; an explicit group_type
                    // such as rewarded_video skips the switch entirely.
                    default:
                }
            }

            AdGroup group = new AdGroup(type, groupType, name, blocking);

            // getJSONArray throws when placements is missing or not an array, and the catch turns
            // that into a null group.
            JSONArray jsonPlacements = json.getJSONArray("placements");

            int lenArray = jsonPlacements.length();
            for (int i=0; i<lenArray; ++i) {
                Placement placement=
                        new Placement(type, groupType, jsonPlacements.getString(i));

                group.addPlacement(placement);
            }

            return group;
        } catch (Exception ex) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public void addPlacement(Placement placement) {
        placements.add(placement);
    }

    /**
     * Linear scan for an exact id match; returns false for an empty list.
     */
    public boolean hasPlacement(String placeementId) {
        if (placements != null) {
            for (Placement placement : placements) {
                if (placement.getId().equals(placeementId))
                    return true;
            }
        }

        return false;
    }

    public AdType getType() {
        return type;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public GroupType getGroup() {
        return group;
    }

    public List<Placement> getPlacements() {
        return placements;
    }
}
