package app.filetask;

import com.torrobex.sdk.InternalRequestInfo;

/**
 * Told when a placement group's serve decision ran out of time.
 */
public interface TimeoutListener {
    void onTimeout(InternalRequestInfo request);
}
