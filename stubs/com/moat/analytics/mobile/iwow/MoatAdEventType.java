/*
 * Stand-in for the Moat viewability measurement library (partner build "iwow"), which no registry
 * serves. It keeps the members the SDK calls; measurement itself is not done, trackers accept and
 * drop what they are given.
 */
package com.moat.analytics.mobile.iwow;

public enum MoatAdEventType {
    AD_EVT_FIRST_QUARTILE,
    AD_EVT_MID_POINT,
    AD_EVT_THIRD_QUARTILE,
    AD_EVT_COMPLETE,
    AD_EVT_PAUSED,
    AD_EVT_PLAYING,
    AD_EVT_START,
    AD_EVT_STOPPED
}
