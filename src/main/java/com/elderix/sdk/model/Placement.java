/*
 * Pairs a placement id with the ad and group types of the group that declared it; only the id has
 * a getter.
 */
package com.elderix.sdk.model;

public class Placement {
    private String id = null;
    private AdType type = null;
    private GroupType group = null;

    public Placement(AdType type, GroupType group, String id) {
        this.type = type;
        this.group = group;
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
