package com.pelvorix.android.pop.view;

/**
 * The distribution channel of this build: the app store ("Market"). Vendor builds name their
 * maker ("Spreadtrum...", "Huawei").
 */
public class ChannelInfo {
   public static String channel = "Market";
}
