package com.elderix.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elderix.sdk.config.BuildConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Device and app facts the SDK sends with its requests and macros, and the integration check run
 * before start-up.
 */
public class EnvironmentInfo {
    /**
     * The application meta-data key that carries the app's id with the ad service. Without it the
     * package name stands in.
     */
    public static final String CRYSTAL_ID_KEY = "CRYSTAL_ID";
    /**
     * The version of the VPAID interface the SDK's player speaks.
     */
    private static final String VPAID_VERSION = "2.0";

    private String integrationMessage = null;

    /**
     * The app's manifest must ask for the INTERNET and ACCESS_NETWORK_STATE permissions (both are
     * granted at install); a missing one fails the check and is named in getIntegrationMessage.
     */
    public boolean checkIntegration(Context context) {
        List<String> requested = new ArrayList<String>();
        try {
            String[] permissions = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null) {
                requested.addAll(Arrays.asList(permissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
        StringBuilder missing = new StringBuilder();
        for (String permission : new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}) {
            if (!requested.contains(permission)) {
                missing.append(missing.length() > 0 ? ", " : "").append(permission);
            }
        }
        integrationMessage = missing.length() > 0 ? "Missing permission in AndroidManifest.xml: " + missing : null;
        return integrationMessage == null;
    }

    public String getIntegrationMessage() {
        return integrationMessage;
    }

    public static String getSdkVersion() {
        int[] v = BuildConfig.version;
        return v[0] + "." + v[1] + "." + v[2] + "." + v[3];
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getVpaidScriptVersion() {
        return VPAID_VERSION;
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCrystalId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(CRYSTAL_ID_KEY) != null) {
                return String.valueOf(info.metaData.get(CRYSTAL_ID_KEY));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return context.getPackageName();
    }

    /**
     * MCC and MNC of the network operator, e.g. "46692", or "" when there is none.
     */
    public static String getMobileCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String code = tm != null ? tm.getNetworkOperator() : null;
            return code != null ? code : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "<manufacturer> <model>, Android <version>", as measurement partners take it.
     */
    public static String getDeviceInfo(Context context) {
        return getManufacturer() + " " + getDeviceModel() + ", Android " + getOsVersion();
    }

    /**
     * "<package>/<version name>".
     */
    public static String getAppInfo(Context context) {
        return context.getPackageName() + "/" + getAppVersion(context);
    }
}
