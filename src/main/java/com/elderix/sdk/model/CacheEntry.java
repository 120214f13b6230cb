/*
 * Holds the settings of one cache slot: key, name, label, expiry, depth, priority, count and tags.
 * The expiry doubles as the active flag. Depth is a counter that decrementDepth lowers toward 0,
 * and hasDepth reports whether any is left.
 */
package com.elderix.sdk.model;

import java.util.List;

public class CacheEntry {
    private String key = null;
    private String name = null;
    private String label = null;
    /**
     * Long.MAX_VALUE is the not-active value. isActive is true for any other expiry, including the
     * Long.MIN_VALUE that expire sets.
     */
    private long expiry = Long.MAX_VALUE;
    private int depth = 0;
    private int priority = 0;
    private int count = 0;
    private List<String> tags = null;

    public List<String> getTags() {
        return tags;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getKey() {
        return key;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public long getExpiry() {
        return expiry;
    }

    public void expire() {
        this.expiry = Long.MIN_VALUE;
    }

    public boolean isActive() {
        return expiry != Long.MAX_VALUE;
    }

    public String getLabel() {
        return label;
    }

    public int getPriority() {
        return priority;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Never goes below 0. For example, depth 1 becomes 0, after which further calls do nothing and
     * hasDepth is false.
     */
    public void decrementDepth() {
        if (depth > 0) {
            --depth;
        }
    }

    public boolean hasDepth() {
        return depth > 0;
    }

    @Override
    public String toString() {
        return "    [" + key + "] depth[" + depth + "] priority[" +
                priority + "] isActive[" + isActive() + "]";
    }
}
