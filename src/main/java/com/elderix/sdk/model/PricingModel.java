/*
 * Names pricing models. parse upper-cases with Locale.ROOT; for null or unmatched text it logs the
 * exception and returns UNKNOWN.
 */
package com.elderix.sdk.model;

import com.elderix.sdk.util.Logger;

import java.util.Locale;

public enum PricingModel {
    UNKNOWN,
    CPD,
    CPH,
    SPONSOR,
    CLASS1_CPM,
    CPC,
    CUSTOM,
    CLASS2_CPM,
    HOUSE_AD;

    public static PricingModel parse(String str) {
        try {
            return PricingModel.valueOf(str.toUpperCase(Locale.ROOT));
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        return UNKNOWN;
    }
}
