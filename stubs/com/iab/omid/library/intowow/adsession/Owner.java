/*
 * Stand-in for the IAB Open Measurement SDK (partner build "intowow"), which no registry serves. It
 * keeps the members the SDK calls; sessions and events are accepted and nothing is measured.
 */
package com.iab.omid.library.intowow.adsession;

public enum Owner {
    NATIVE,
    JAVASCRIPT,
    NONE
}
