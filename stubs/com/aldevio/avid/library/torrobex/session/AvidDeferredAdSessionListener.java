package com.aldevio.avid.library.torrobex.session;

/**
 * Stand-in for the viewability library's ready signal of a deferred session.
 */
public interface AvidDeferredAdSessionListener {
    void recordReadyEvent();
}
