/*
 * Holds a group name and a long lock value, and renders group, key and lock in toString.
 */
package com.elderix.sdk.model;

public class GroupLock {
    private String group;
    private long lock;
    private String key;

    public String getGroup() {
        return group;
    }

    public void setLock(long lock) {
        this.lock = lock;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public long getLock() {
        return lock;
    }

    @Override
    public String toString() {
        return "group[" + group + "]key[" + key + "]lock[" + lock + "]";
    }
}
