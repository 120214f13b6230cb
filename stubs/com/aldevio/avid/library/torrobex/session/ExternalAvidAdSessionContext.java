package com.aldevio.avid.library.torrobex.session;

/**
 * Stand-in for the viewability library's session settings: the partner's version and whether the
 * session waits for a ready event (deferred).
 */
public class ExternalAvidAdSessionContext {
    private final String partnerVersion;
    private final boolean deferred;

    public ExternalAvidAdSessionContext(String partnerVersion, boolean deferred) {
        this.partnerVersion = partnerVersion;
        this.deferred = deferred;
    }

    public boolean isDeferred() {
        return deferred;
    }
}
