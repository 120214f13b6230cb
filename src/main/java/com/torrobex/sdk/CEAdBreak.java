package com.torrobex.sdk;

/**
 * One ad break of a placement's schedule: its type (1 non-skippable, 2 duration, 3 count, 4
 * replay), the cue point it starts at, and the limits that AdBreakState and InStreamAd apply.
 * Times are in milliseconds; -1 means not set.
 */
public class CEAdBreak {

    private int type = 1;
    private long value = -1;
    private int maxAd = -1;
    private long duration = -1;
    private long defaultNonSkippableTime = -1;
    private long latestNonSkippableTime = -1;
    private CuePoint cuePoint = null;

    /**
     * Where a break starts in the content: type 1 is a time offset, 110 the content's end (see
     * I2WAPI.loadAdBreak).
     */
    public static class CuePoint {
        private final int type;
        private final long value;

        public CuePoint(int type, long value) {
            this.type = type;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public long getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "CP[" + type + "," + value + "]";
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The cue point value in content time, the key InStreamAd files this break under.
     */
    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public int getMaxAd() {
        return maxAd;
    }

    public void setMaxAd(int maxAd) {
        this.maxAd = maxAd;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public CuePoint getCuePoint() {
        return cuePoint;
    }

    public void setCuePoint(CuePoint cuePoint) {
        this.cuePoint = cuePoint;
    }

    public long getDefaultNonSkippableTime() {
        return defaultNonSkippableTime;
    }

    public void setDefaultNonSkippableTime(long time) {
        this.defaultNonSkippableTime = time;
    }

    public long getLatestNonSkippableTime() {
        return latestNonSkippableTime;
    }

    public void setLatestNonSkippableTime(long time) {
        this.latestNonSkippableTime = time;
    }
}
