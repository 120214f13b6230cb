/*
 * Holds the stream placement settings that a RequestInfo can carry, mostly as plain values with
 * getters and setters. The position rules come in two forms: a set of single positions and a set
 * of inclusive ranges. isInRange turns a zero-based index into a one-based position and tests it
 * against both forms.
 */
package com.torrobex.sdk;

import java.util.Set;

public class StreamHelperRequestInfo {

    /**
     * Starts at Integer.MIN_VALUE rather than 0 until setWidth is called.
     */
    private int width = Integer.MIN_VALUE;

    /**
     * requested position index.
     */
    private int requestPositionIndex = -1;

    /**
     * Defaults to 7 until setPlacementServingFrequency changes it.
     */
    private int placementServingFrequency = 7;

    /**
     * the stream token.
     */
    private String token = null;

    /**
     * A flag used to tell whether the page has a background.
     */
    private boolean hasBackground = true;

    /**
     * blocking flag.
     */
    private boolean blocking = false;

    /**
     * The rule sets for stream engine.
     */
    private Set<Integer> rulePositionSet = null;
    /**
     * Each array is read as an inclusive start and end pair of one-based positions. isInRange
     * reads only the first two entries, which must both exist and be non-null.
     */
    private Set<Integer[]> rulePositionRanges = null;

    public int getPlacementServingFrequency() {
        return this.placementServingFrequency;
    }

    public int getRequestPositionIndex() {

        return this.requestPositionIndex;
    }

    public Set<Integer[]> getRulePositionRanges() {
        return this.rulePositionRanges;
    }

    public Set<Integer> getRulePositionSet() {
        return this.rulePositionSet;
    }

    public String getToken() {
        return this.token;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isBlocking() {
        return this.blocking;
    }

    public boolean isHasBackground() {

        return this.hasBackground;
    }

    public boolean isInRange(int index) {
        // Both rule sets must be set. If either one is null the answer is false, even when the
        // other would match.
        if (this.rulePositionSet == null || this.rulePositionRanges == null) {
            return false;
        }

        // rule positions are 1-based
        int position = index + 1;

        // Example: index 2 becomes position 3, which matches a set containing 3 or a range such as
        // {1, 5}.
        if (this.rulePositionSet.contains(position)) {
            return true;
        }

        // Ranges are checked in the set's iteration order, and the first match returns. Both ends
        // are inclusive, so {3, 3} matches only position 3.
        for (Integer[] range : this.rulePositionRanges) {
            if (range[0] <= position && position <= range[1]) {
                return true;
            }
        }

        return false;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public void setHasBackground(boolean hasBackground) {

        this.hasBackground = hasBackground;
    }

    public void setPlacementServingFrequency(int placementServingFrequency) {
        this.placementServingFrequency = placementServingFrequency;
    }

    public void setRequestPositionIndex(int requestPositionIndex) {

        this.requestPositionIndex = requestPositionIndex;
    }

    public void setRulePositionRanges(Set<Integer[]> rulePositionRanges) {
        this.rulePositionRanges = rulePositionRanges;
    }

    public void setRulePositionSet(Set<Integer> rulePositionSet) {
        this.rulePositionSet = rulePositionSet;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("StreamHelper request info:");
        // Only the blocking flag, position index and serving frequency are printed; token, width,
        // background flag and rules are left out.
        sb.append("block[").append(this.blocking).append("]");
        sb.append("positionIdx[").append(this.requestPositionIndex).append("]");
        sb.append("servingFreq[").append(this.placementServingFrequency).append("]");
        return sb.toString();
    }
}
