package com.elderix.sdk.util;

import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * String helpers of the SDK: emptiness checks, hex digests for file names and hashed ids, random
 * ids and URL file extensions.
 */
public class StringUtils {
    private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random random = new Random();

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * Null, empty and whitespace-only strings are blank.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static String md5(String value) {
        return digest("MD5", value);
    }

    public static String sha1(String value) {
        return digest("SHA-1", value);
    }

    /**
     * The lower-case hex MD5 of the value; callers cut a prefix of it for file names.
     */
    public static String hash(String value) {
        return md5(value);
    }

    /**
     * A random 32-character hex id, new on every call.
     */
    public static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    /**
     * The extension of the last path segment without query or fragment, or "" when it has none;
     * e.g. "http://a/b/c.mp4?x=1" gives "mp4".
     */
    public static String getExtension(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * The strings of the JSON array under key; a missing key gives an empty array.
     */
    public static String[] toStringArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        String[] values = new String[array != null ? array.length() : 0];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    private static String digest(String algorithm, String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
