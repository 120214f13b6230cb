package com.elderix.sdk.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network types as the SDK reports them (the "nt" event field and the "network_type" event):
 * 0 none, 1 WIFI, 2 2G, 3 3G, 4 4G, 5 another mobile network.
 */
public class NetworkType {
    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE_2G = 2;
    public static final int MOBILE_3G = 3;
    public static final int MOBILE_4G = 4;
    public static final int MOBILE_OTHER = 5;

    private static final String[] names = {"NONE", "WIFI", "2G", "3G", "4G", "MOBILE"};

    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) {
                return NONE;
            }
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return WIFI;
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return MOBILE_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return MOBILE_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_NR:
                    return MOBILE_4G;
                default:
                    return MOBILE_OTHER;
            }
        } catch (Exception e) {
            return NONE;
        }
    }

    public static String getNetworkName(int type) {
        return type >= 0 && type < names.length ? names[type] : names[NONE];
    }

    public static boolean isConnected(int type) {
        return type != NONE;
    }

    /**
     * WIFI and 4G count as fast; downloads and VPAID creatives are held back on slower networks.
     */
    public static boolean isHighSpeed(int type) {
        return type == WIFI || type == MOBILE_4G;
    }
}
