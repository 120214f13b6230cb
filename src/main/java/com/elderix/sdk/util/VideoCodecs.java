/*
 * Holds the device's display and video-decoding capabilities in static fields shared by all
 * callers. loadDisplayMetrics fills in the screen size, density and the tablet and
 * hardware-acceleration flags; until it runs, the getters return the field defaults.
 * initCodecSupport builds the codec support string once, from the highest level that any decoder
 * reports for three AVC profiles and one HEVC profile, with each level bucketed into one
 * hexadecimal digit. getCodecLevel reads those four digits as a number.
 */
package com.elderix.sdk.util;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class VideoCodecs {
    private static boolean hwAccelerated = false;
    private static String codecSupport = null;
    private static boolean tablet = false;
    private static float scaledDensity = 1f;
    private static int dpi = 320;
    private static int screenWidth = 720;
    private static int screenHeight = 1280;
    /**
     * Stays -1 until setMaxBitrate is called; nothing here derives it.
     */
    private static int maxBitrate = -1;

    public VideoCodecs() {
        super();
    }

    /**
     * Raises maxLevel to the highest level this decoder lists for the given profile and MIME type.
     * Encoders are skipped, and a lookup that throws, for example for a type the codec does not
     * handle, leaves maxLevel as passed in.
     */
    private static int findMaxProfileLevel(int profile, String mimeType, int maxLevel, MediaCodecInfo codecInfo) {
        if(!codecInfo.isEncoder()) {
            try {
                CodecProfileLevel[] profileLevels = codecInfo.getCapabilitiesForType(mimeType).profileLevels;
                int count = profileLevels.length;
                int i = 0;
                while(i < count) {
                    CodecProfileLevel profileLevel = profileLevels[i];
                    if((profileLevel.profile == profile) && profileLevel.level > maxLevel) {
                        maxLevel = profileLevel.level;
                    }

                    ++i;
                }
            }
            catch(Exception e) {
            }
        }

        return maxLevel;
    }

    /**
     * Highest level for the profile across all decoders. It uses the codec-list API on Lollipop
     * and later and the indexed API on Jelly Bean to KitKat, and returns 0 on older releases.
     */
    private static int getMaxProfileLevel(String mimeType, int profile) {
        int maxLevel = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Argument 0 selects the regular codec list (MediaCodecList.REGULAR_CODECS).
            MediaCodecInfo[] codecInfos = new MediaCodecList(0).getCodecInfos();
            int count = codecInfos.length;
            for(int i = 0; i < count; ++i) {
                maxLevel = VideoCodecs.findMaxProfileLevel(profile, mimeType, maxLevel, codecInfos[i]);
            }
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int count = MediaCodecList.getCodecCount();
            for(int i = 0; i < count; ++i) {
                maxLevel = VideoCodecs.findMaxProfileLevel(profile, mimeType, maxLevel, MediaCodecList.getCodecInfoAt(i));
            }
        }

        return maxLevel;
    }

    public static void initCodecSupport() {
        // Built only once, because a blank string means not yet computed; getCodecSupport returns
        // null until this method or getCodecLevel has run.
        if(StringUtils.isBlank(VideoCodecs.codecSupport)) {
            StringBuilder builder = new StringBuilder();
            // The profile values match the CodecProfileLevel constants AVCProfileBaseline,
            // AVCProfileMain, AVCProfileHigh and HEVCProfileMain.
            int baselineLevel = VideoCodecs.getMaxProfileLevel("video/avc", 1);
            int mainLevel = VideoCodecs.getMaxProfileLevel("video/avc", 2);
            int highLevel = VideoCodecs.getMaxProfileLevel("video/avc", 8);
            int hevcLevel = VideoCodecs.getMaxProfileLevel("video/hevc", 1);
            builder.append(VideoCodecs.bucketResolution(baselineLevel));
            builder.append(VideoCodecs.bucketResolution(mainLevel));
            builder.append(VideoCodecs.bucketResolution(highLevel));
            builder.append(VideoCodecs.bucketBitrate(hevcLevel));
            // Levels 512, 2048 and 4096 with an HEVC level of 1024 give "2454", which
            // getCodecLevel turns into 0x2454, that is 9300.
            VideoCodecs.codecSupport = builder.toString();
        }
    }

    public static boolean isHwAccelerated() {
        return VideoCodecs.hwAccelerated;
    }

    public static boolean isTablet() {
        return VideoCodecs.tablet;
    }

    public static void loadDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
        VideoCodecs.scaledDensity = metrics.scaledDensity;
        VideoCodecs.dpi = metrics.densityDpi;
        VideoCodecs.screenWidth = metrics.widthPixels;
        VideoCodecs.screenHeight = metrics.heightPixels;
        // Set from the OS release alone, not from the display or the context.
        VideoCodecs.hwAccelerated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        // A tablet is a device whose width in pixels exceeds 600 scaled units; with scaledDensity
        // 2 it needs more than 1200 pixels, so a width of 1080 does not qualify.
        VideoCodecs.tablet = VideoCodecs.screenWidth > VideoCodecs.scaledDensity * 600f;
    }

    public static void setMaxBitrate(int bitrate) {
        VideoCodecs.maxBitrate = bitrate;
    }

    public static int getScreenWidth() {
        return VideoCodecs.screenWidth;
    }

    public static int getScreenHeight() {
        return VideoCodecs.screenHeight;
    }

    public static int getDpi() {
        return VideoCodecs.dpi;
    }

    public static int getMaxBitrate() {
        return VideoCodecs.maxBitrate;
    }

    /**
     * The codec support string read as a hexadecimal number ("544A" gives 0x544A), worked out on
     * first use; -1 when it cannot be read.
     */
    public static int getCodecLevel() {
        try {
            initCodecSupport();
            return Integer.parseInt(VideoCodecs.codecSupport, 16);
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getCodecSupport() {
        return VideoCodecs.codecSupport;
    }

    /**
     * Maps a level to a digit, with each threshold doubling the one below: 2048 to 4095 gives "4",
     * and anything under 256 gives "0".
     */
    private static String bucketResolution(int level) {
        if(level >= 65536) {
            return "9";
        }

        if(level >= 32768) {
            return "8";
        }

        if(level >= 16384) {
            return "7";
        }

        if(level >= 8192) {
            return "6";
        }

        if(level >= 4096) {
            return "5";
        }

        if(level >= 2048) {
            return "4";
        }

        if(level >= 1024) {
            return "3";
        }

        if(level >= 512) {
            return "2";
        }

        return level >= 256 ? "1" : "0";
    }

    /**
     * Maps the HEVC level to a digit from "0" to "C", with thresholds mostly stepping by a factor
     * of four: 1024 to 4095 gives "4", and 4096 to 16383 gives "5".
     */
    private static String bucketBitrate(int level) {
        if(level >= 16777216) {
            return "C";
        }

        if(level >= 4194304) {
            return "B";
        }

        if(level >= 1048576) {
            return "A";
        }

        if(level >= 262144) {
            return "9";
        }

        if(level >= 65536) {
            return "8";
        }

        if(level >= 16384) {
            return "7";
        }

        if(level >= 4096) {
            return "5";
        }

        if(level >= 1024) {
            return "4";
        }

        if(level >= 256) {
            return "2";
        }

        return level >= 64 ? "1" : "0";
    }
}
