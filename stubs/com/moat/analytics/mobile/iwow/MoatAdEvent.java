/*
 * Stand-in for the Moat viewability measurement library (partner build "iwow"), which no registry
 * serves. It keeps the members the SDK calls; measurement itself is not done, trackers accept and
 * drop what they are given.
 */
package com.moat.analytics.mobile.iwow;

public class MoatAdEvent {
    /** Player volume when sound is on. */
    public static final Double b = 1.0;
    /** Player volume when muted. */
    public static final Double c = 0.0;

    private final MoatAdEventType type;
    private final Integer position;

    public MoatAdEvent(MoatAdEventType type, Integer position) {
        this.type = type;
        this.position = position;
    }
}
