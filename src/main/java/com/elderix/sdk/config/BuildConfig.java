package com.elderix.sdk.config;

public class BuildConfig {

    public enum Environment {
        GLOBAL_DEVELOP,
        GLOBAL_PRODUCTION
    }

    public static final Environment environment = Environment.GLOBAL_PRODUCTION;


    public final static boolean developFlag = environment == Environment.GLOBAL_DEVELOP;

    public final static boolean developBuild = developFlag;

    /**
     * Indexed by Environment ordinal; keep one entry per enum value, in enum order.
     */
    private static String[] basePaths = new String[] {
        "/CrystalExpressGlobal",
        "/CrystalExpressGlobal"
    };

    public final static String basePath = basePaths[environment.ordinal()];

    public static final int version[] = new int[] { 3, 47, 0, 0 };
    public static final String appId = "I2WAPI";
    public static final int versionCode = version[0] * 10000000 + version[1] * 10000 + version[2] * 100 + version[3];
}
