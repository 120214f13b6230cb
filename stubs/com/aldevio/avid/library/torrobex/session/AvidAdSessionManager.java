package com.aldevio.avid.library.torrobex.session;

import android.content.Context;

import com.aldevio.avid.library.torrobex.registration.AvidAdSessionRegistry;

/**
 * Stand-in for the viewability library's session factory; a started session is registered until it
 * ends.
 */
public class AvidAdSessionManager {
    public static AvidManagedVideoAdSession startAvidManagedVideoAdSession(Context context, ExternalAvidAdSessionContext sessionContext) {
        AvidManagedVideoAdSession session = new AvidManagedVideoAdSession(sessionContext);
        AvidAdSessionRegistry.getInstance().registerAdSession(session);
        return session;
    }
}
