/*
 * Callbacks for ad clicks, which carry an action token, and for impressions.
 */
package com.torrobex.sdk;

public interface ADEventListener {
    void onAdClick(String placementIndex, String actionToken);

    void onAdImpression(String placementIndex);
}
