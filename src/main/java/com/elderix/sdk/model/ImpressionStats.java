/*
 * Counts events per named bucket, each bucket a Counter from int index to int count, and converts
 * the whole set to and from JSON shaped {bucket: {index: count}}. add creates a bucket on first
 * use, and the static fromJson and toJson report failure by returning null rather than throwing. A
 * round trip can lose data: loading skips indexes below minKey and buckets that can't be read, and
 * saving leaves out empty buckets.
 */
package com.elderix.sdk.model;

import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ImpressionStats {

    /**
     * Keeps counts in a SparseIntArray, so indexes stay in ascending order and an absent index
     * reads as zero.
     */
    public static class Counter {
        private SparseIntArray counts = null;

        /**
         * Keeps only indexes >= minKey, so with minKey 10, {"5": 1, "12": 4} gives a counter
         * holding just 12 -> 4. A key that isn't an integer, or a value getInt can't read, makes
         * the whole counter null.
         */
        public static Counter fromJson(JSONObject obj, int minKey) {
            try {
                Counter counter = new Counter();
                Iterator<String> it = obj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    int intKey = Integer.parseInt(key);
                    if (intKey >= minKey) {
                        counter.counts.put(intKey, obj.getInt(key));
                    }
                }
                return counter;
            }
            catch (Exception e) {
                return null;
            }
        }

        /**
         * A null or empty counter gives null, and ImpressionStats.toJson uses that null to leave
         * the bucket out.
         */
        public static JSONObject toJson(Counter counter) {
            JSONObject ret = null;

            try {
                if (counter != null && counter.counts != null && counter.counts.size() != 0) {
                    ret = new JSONObject();
                    for (int i = 0; i < counter.counts.size(); i++) {
                        ret.put(String.valueOf(counter.counts.keyAt(i)),
                                counter.counts.valueAt(i));
                    }
                }
            }
            catch (Exception e) {
                return null;
            }
            return ret;
        }

        public Counter() {
            counts = new SparseIntArray();
        }

        public int total() {
            if (counts == null) return 0;
            int sum = 0;

            for (int i = 0; i < counts.size(); i++) {
                sum += counts.valueAt(i);
            }
            return sum;
        }

        /**
         * The first call for an index stores num itself, since a missing index reads as 0, so
         * increment(3, 2) called twice leaves index 3 at 4.
         */
        public void increment(int index, int num) {
            int val = counts.get(index);
            counts.put(index, val + num);
        }

        /**
         * Entries run together with no separator, so counts {1: 3, 5: 2} print as "[{1 : 3}{5 :
         * 2}]".
         */
        @Override
        public String toString() {
            if (counts == null) return "";
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (int i = 0; i < counts.size(); i++) {
                String entry = String.format("{%d : %d}", counts.keyAt(i), counts.valueAt(i));
                sb.append(entry);
            }
            sb.append("]");
            return sb.toString();
        }
    }

    private Map<String, Counter> buckets = null;

    /**
     * A value that isn't a JSON object makes the whole load return null, while a counter that
     * fails its own parse only drops that bucket.
     */
    public static ImpressionStats fromJson(JSONObject obj, int minKey) {
        try {
            ImpressionStats stats = new ImpressionStats();
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject jsonCounter = obj.getJSONObject(key);
                Counter counter = Counter.fromJson(jsonCounter, minKey);
                if (counter != null) {
                    stats.buckets.put(key, counter);
                }
            }
            return stats;
        }
        catch (Exception e) {
            return null;
        }
    }

    public static JSONObject toJson(ImpressionStats stats) {
        if (stats == null) return null;

        try {
            JSONObject ret = new JSONObject();
            if (stats.buckets != null) {
                    Set<String> names = stats.buckets.keySet();
                for (String name : names) {
                    Counter counter = stats.buckets.get(name);
                    if (counter != null) {
                        JSONObject o = Counter.toJson(counter);
                        if (o != null) {
                            ret.put(name, o);
                        }
                    }
                }
            }
            return ret;
        }
        catch (Exception e) {
            return null;
        }
    }

    public ImpressionStats() {
        buckets = new HashMap<>();
    }

    public Counter getBucket(String bucket) {
        if (buckets == null) return null;
        return buckets.get(bucket);
    }

    /**
     * On a fresh instance, add("click", 2, 1) creates the "click" counter and sets its index 2 to
     * 1.
     */
    public void add(String bucket, int index, int num) {
        if (buckets == null) return;
        if (!buckets.containsKey(bucket)) {
            buckets.put(bucket, new Counter());
        }
        buckets.get(bucket).increment(index, num);
    }

}
