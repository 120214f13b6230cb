/*
 * Holds one targeting value set through equal. It also turns a map of keys to targeting lists into
 * "key:value" strings.
 */
package com.torrobex.sdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CETargeting {
    private String value;
    protected static List<String> buildTargetingList(Map<String, List<CETargeting>> impressionMap) {
        if (impressionMap == null) {
            return null;
        }
        List<String> targetingList = new ArrayList();
        Set<String> targetingSet = new HashSet();
        for (String key : impressionMap.keySet()) {
            for (CETargeting targeting : impressionMap.get(key)) {
                String value = targeting.getValue();
                // Duplicates are dropped by value across all keys: if keys a and b both hold x,
                // only the pair met first in keySet order is kept. Null values are skipped, and a
                // null map returns null.
                if (value != null && !targetingSet.contains(value)) {
                    targetingList.add(key + ":" + value);
                    targetingSet.add(value);
                }
            }
        }
        return targetingList;
    }

    public void equal(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
