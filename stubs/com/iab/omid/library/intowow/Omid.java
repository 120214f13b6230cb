/*
 * Stand-in for the IAB Open Measurement SDK (partner build "intowow"), which no registry serves. It
 * keeps the members the SDK calls; sessions and events are accepted and nothing is measured.
 */
package com.iab.omid.library.intowow;

import android.content.Context;

public class Omid {
    private static boolean active = false;

    public static String getVersion() {
        return "1.2.0";
    }

    public static boolean activateWithOmidApiVersion(String version, Context context) {
        active = context != null;
        return active;
    }
}
