// Stand-in for the vendor stats service's settings (not served by any registry): a(options) sets
// the report options, b(env) the server environment ("prod"), which the stand-in notes with each
// event.
package com.dianxinos.dxservice.core;

import java.util.HashMap;
import java.util.Map;

public class d {
    static final Map<String, String> options = new HashMap<String, String>();
    static String environment = "";

    public static void a(Map<String, String> values) {
        options.putAll(values);
    }

    public static void b(String env) {
        environment = env;
    }
}
