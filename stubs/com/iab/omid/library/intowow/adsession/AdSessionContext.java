/*
 * Stand-in for the IAB Open Measurement SDK (partner build "intowow"), which no registry serves. It
 * keeps the members the SDK calls; sessions and events are accepted and nothing is measured.
 */
package com.iab.omid.library.intowow.adsession;

import java.util.List;

public class AdSessionContext {
    private final Partner partner;
    private final List<VerificationScriptResource> resources;

    private AdSessionContext(Partner partner, List<VerificationScriptResource> resources) {
        this.partner = partner;
        this.resources = resources;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String customReferenceData, List<VerificationScriptResource> resources, String contentUrl) {
        return new AdSessionContext(partner, resources);
    }
}
