/*
 * Runnable that hands each run to InStreamAd.runScheduledTask for the InStreamAd it holds.
 */
package com.torrobex.sdk;

class InStreamAd$1 implements java.lang.Runnable {

    final InStreamAd inStreamAd;

    InStreamAd$1(InStreamAd inStreamAd) {
        this.inStreamAd = inStreamAd;
    }

    @Override
    public void run() {
        InStreamAd.runScheduledTask(this.inStreamAd);
    }
}
