// Stand-in for the vendor stats service core (not served by any registry). a(ctx) gives the
// service, a() starts it, b() stops it; a(id, label, n) and a(id, n, json) log an event, and c()
// flushes: the stand-in appends the logged events to the app's file stats.txt, one a line.
package com.dianxinos.dxservice.core;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class b {
    private static b instance;

    private final Context context;
    private final List<String> events = new ArrayList<String>();
    private boolean started;

    private b(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized b a(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new b(context);
        }
        return instance;
    }

    public synchronized void a() {
        started = true;
    }

    public synchronized void b() {
        started = false;
    }

    public synchronized void a(String id, String label, int count) {
        if (started) {
            events.add(id + " " + label + " " + count + " " + d.environment);
        }
    }

    public synchronized void a(String id, int count, JSONObject json) {
        if (started) {
            events.add(id + " " + count + " " + json + " " + d.environment);
        }
    }

    public synchronized void c() {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "stats.txt"), true)) {
            for (String event : events) {
                out.write((event.replace('\n', ' ') + "\n").getBytes("UTF-8"));
            }
            events.clear();
        } catch (IOException e) {
            // the events stay for the next flush
        }
    }
}
