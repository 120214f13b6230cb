/*
 * Integer codes giving the reason an ad is blocked.
 */
package com.torrobex.sdk;

public class AdBlockReason {
    public static  int REASON_INAPPROPRIATE = 3;
    public static  int REASON_NOT_RELEVANT = 1;
    public static  int REASON_SEE_AD_TOO_OFTEN = 2;
}
