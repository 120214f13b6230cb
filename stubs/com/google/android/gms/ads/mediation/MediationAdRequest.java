package com.google.android.gms.ads.mediation;

/**
 * Stand-in for the Google mobile ads SDK's targeting data of a mediated request.
 */
public interface MediationAdRequest {
}
