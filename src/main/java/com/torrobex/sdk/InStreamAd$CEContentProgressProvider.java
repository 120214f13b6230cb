/*
 * Queries for the content player's position, total length and readiness.
 */
package com.torrobex.sdk;

interface CEContentProgressProvider {

    public abstract long getContentCurrentPosition();

    public abstract long getContentTotalDuration();

    public abstract boolean isContentPlayerReady();
}
