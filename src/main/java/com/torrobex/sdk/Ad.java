/*
 * Base for ads; here, being ready only means running on the main thread.
 */
package com.torrobex.sdk;

import com.elderix.sdk.util.ThreadUtils;

public abstract class Ad implements IAd
{
    protected long startTime;

    public Ad(){
        this.startTime = 0L;
    }

    protected boolean isReady() {
        return ThreadUtils.isMainThread();
    }
}
