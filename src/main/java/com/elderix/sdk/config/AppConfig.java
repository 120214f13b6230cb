package com.elderix.sdk.config;

import com.elderix.sdk.util.Logger;

public class AppConfig {
	
	/**
	 * all the flags 
	 */
	public static boolean developMode = BuildConfig.developBuild;
	public static boolean useDevelopBuild = BuildConfig.developFlag;
	public static final BuildConfig.Environment environment = BuildConfig.environment; // use urls of this environment
	public static Logger.LogLevel logLevel = Logger.LogLevel.V;
	public static boolean verboseLogging = false;
	public static boolean cacheDisabled = false;
	
	public static int maxRetries = 2;
	
	public static final String appId = "I2WAPI";
	
	/**
	 * Each URL array is indexed by Environment ordinal, so entries must follow the enum order and
	 * cover every value. They must stay above the fields that read them, since static initializers
	 * run top to bottom.
	 */
	private static String[] cdnBaseUrls = new String[] {
		"https://cdn-a.example" + "/1/",
		"https://cdn-b.example" + "/1/"
	};
	
	private static String[] geoInfoUrls = new String[] {
		"https://geo-service.example/api/1/geoinfo",
		"https://geo-service.example/api/1/geoinfo"
	};
	
	private static String[] adConfigUrls = new String[] {
		"http://dev-proxy.example/cdn/adcfg",
		"http://adcfg-cdn.example/cdn/adcfg"
	};

	/*
	 * convenient urls
	 */
	public static String adConfigUrl = String.format("%s", adConfigUrls[environment.ordinal()]);
	public static String cdnUrl = String.format("%s", cdnBaseUrls[environment.ordinal()]);
    public static String geoInfoUrl = String.format("%s", geoInfoUrls[environment.ordinal()]);

	static {
		setServer(System.getProperty("elderix.sdk.server"));
	}

	/**
	 * Points the three URLs at another server, keeping their paths: with "http://127.0.0.1:8080"
	 * the serving config comes from "http://127.0.0.1:8080/1/". The setting
	 * "elderix.sdk.server" (a system property) does the same at start; null keeps the URLs.
	 */
	public static void setServer(String server) {
		if (server == null) {
			return;
		}
		adConfigUrl = server + adConfigUrls[environment.ordinal()].replaceFirst("^https?://[^/]+", "");
		cdnUrl = server + cdnBaseUrls[environment.ordinal()].replaceFirst("^https?://[^/]+", "");
		geoInfoUrl = server + geoInfoUrls[environment.ordinal()].replaceFirst("^https?://[^/]+", "");
	}
}
