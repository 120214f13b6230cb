/*
 * Parses a named rule set from JSON. Each Rule has a name and a values list that mixes single
 * integers with two-element [low, high] ranges. Each Rule tracks the smallest and largest number
 * it mentions, and the RuleSet folds those into its own minimum and maximum. Both parsers return
 * null instead of throwing when a required field is missing or a read fails.
 */
package com.elderix.sdk.model;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuleSet {
    private String name = null;
    private String[] ruleNames = null;
    private Rule[] rules = null;
    /**
     * Start at opposite extremes so the first number seen replaces both. A set with no usable
     * numbers keeps Integer.MAX_VALUE as its min and Integer.MIN_VALUE as its max.
     */
    private int minValue = Integer.MAX_VALUE;
    private int maxValue = Integer.MIN_VALUE;

    public RuleSet(String name, String[] ruleNames, Rule[] rules, int minValue, int maxValue) {
        this.name = name;
        this.ruleNames = ruleNames;
        this.rules = rules;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public static RuleSet fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        String name;
        Rule[] rules;

        String[] ruleNames;
        int minValue = Integer.MAX_VALUE;
        int maxValue = Integer.MIN_VALUE;

        try {
            name = json.optString("name");
            JSONArray jsonRules = json.optJSONArray("rules");

            if (jsonRules == null) {
                rules = null;
                ruleNames = null;
            } else {
                int arraySize = jsonRules.length();
                // Both arrays match the JSON length. A rule that fails to parse leaves null in
                // both at its index, so positions still line up with the JSON.
                rules = new Rule[arraySize];
                ruleNames = new String[arraySize];

                for (int i=0; i<arraySize; ++i) {
                    // getJSONObject throws on a non-object entry, which drops the whole set
                    // through the catch.
                    Rule rule = Rule.fromJson(jsonRules.getJSONObject(i));

                    if (rule != null) {
                        ruleNames[i] = rule.getName();
                        rules[i] = rule;

                        // For example, rules spanning 1 to 5 and 3 to 9 give the set min 1 and max
                        // 9.
                        if (minValue > rule.getMin())
                            minValue = rule.getMin();

                        if (maxValue < rule.getMax())
                            maxValue = rule.getMax();
                    }
                }
            }

            // An empty rules array still passes and yields a set with the starting min and max.
            if (name.length() == 0 || rules == null) {
                return null;
            }

            return new RuleSet(name, ruleNames, rules, minValue, maxValue);
        }
        catch (Exception e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public static class Rule {
        private String name = null;
        private Set<Integer> values = null;
        private Set<Integer[]> ranges = null;
        private int minValue = Integer.MAX_VALUE;
        private int maxValue = Integer.MIN_VALUE;

        public Rule(String name, Set<Integer> values, Set<Integer[]> ranges, int minValue, int maxValue) {
            this.name = name;
            this.values = values;
            this.ranges = ranges;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        public static Rule fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            String name;
            Set<Integer> values;
            Set<Integer[]> ranges;

            int minValue = Integer.MAX_VALUE;
            int maxValue = Integer.MIN_VALUE;

            try {
                name = json.optString("name");
                JSONArray jsonValues= json.optJSONArray("values");

                // Both name and values are required; without them the rule is null, and its slot
                // in the RuleSet stays null.
                if (name.length() == 0 || jsonValues == null) {
                    return null;
                }

                values = new HashSet<Integer>();
                ranges = new HashSet<Integer[]>();

                for (int i=0; i<jsonValues.length(); ++i) {
                    // optJSONArray returns null for non-array entries, so anything else is read as
                    // a single value, with optInt giving 0 for non-numbers. For example, [3, [10,
                    // 20], "x"] gives values {3, 0}, one range, min 0 and max 20.
                    JSONArray jsonRange = jsonValues.optJSONArray(i);

                    if (jsonRange == null) {
                        int value = jsonValues.optInt(i);
                        values.add(value);

                        if (value < minValue)
                            minValue = value;

                        if (value > maxValue)
                            maxValue = value;
                    } else if (jsonRange.length() == 2) {
                        Integer[] ia =
                                new Integer[] {
                                        jsonRange.getInt(0),
                                        jsonRange.getInt(1)
                                };

                        // Integer[] compares by identity, so equal ranges from separate entries
                        // are both kept in the set.
                        ranges.add(ia);

                        // Only the low end can lower the minimum, and only the high end can raise
                        // the maximum.
                        if (ia[0] < minValue)
                            minValue = ia[0];

                        if (ia[1] > maxValue)
                            maxValue = ia[1];
                    }
                }


                return new Rule(name, values, ranges, minValue, maxValue);
            } catch (Exception e) {
                return null;
            }
        }

        public int getMin() {
            return minValue;
        }

        public int getMax() {
            return maxValue;
        }

        public String getName() {
            return name;
        }
    }
}
