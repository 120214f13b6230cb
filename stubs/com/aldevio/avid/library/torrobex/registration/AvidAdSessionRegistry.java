package com.aldevio.avid.library.torrobex.registration;

import com.aldevio.avid.library.torrobex.session.internal.InternalAvidAdSession;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the viewability library's registry of the open ad sessions, by id.
 */
public class AvidAdSessionRegistry {
    private static final AvidAdSessionRegistry instance = new AvidAdSessionRegistry();
    private final Map<String, InternalAvidAdSession> sessions = new LinkedHashMap<>();

    public static AvidAdSessionRegistry getInstance() {
        return instance;
    }

    public synchronized void registerAdSession(InternalAvidAdSession session) {
        sessions.put(session.getAvidAdSessionId(), session);
    }

    public synchronized void unregisterAdSession(InternalAvidAdSession session) {
        sessions.remove(session.getAvidAdSessionId());
    }

    public synchronized Collection<InternalAvidAdSession> getInternalAvidAdSessions() {
        return new java.util.ArrayList<>(sessions.values());
    }
}
