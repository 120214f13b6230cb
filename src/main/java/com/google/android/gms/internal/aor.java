/*
 * A variant of aoo that strips leading and trailing commas from both strings, then joins them with
 * a single comma or returns whichever one is non-empty.
 */
package com.google.android.gms.internal;

import android.text.TextUtils;

final class aor extends aoo {
    aor() {
    }

    // Strips leading and trailing commas.
    private static String a(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        int i = 0;
        int length = str.length();
        int end = length;
        while (i < str.length() && str.charAt(i) == ',') {
            i++;
        }
        while (end > i && str.charAt(end - 1) == ',') {
            end--;
        }
        // Returns the same instance when nothing was stripped; a string made only of commas, such
        // as ",,,", becomes empty.
        return (i == 0 && end == str.length()) ? str : str.substring(i, end);
    }

    public final String a(String first, String second) {
        String trimmedFirst = a(first);
        String trimmedSecond = a(second);
        // When both strings are empty, trimmedSecond is returned, and it may be null or empty.
        if (TextUtils.isEmpty(trimmedFirst)) {
            return trimmedSecond;
        }
        if (TextUtils.isEmpty(trimmedSecond)) {
            return trimmedFirst;
        }
        // Example: ",a,b," and ",,c" trim to "a,b" and "c", which gives "a,b,c"; commas inside a
        // string are kept.
        return new StringBuilder((String.valueOf(trimmedFirst).length() + 1) + String.valueOf(trimmedSecond).length()).append(trimmedFirst).append(",").append(trimmedSecond).toString();
    }
}
