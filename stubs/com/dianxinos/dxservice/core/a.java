// Stand-in for the vendor feedback service (not served by any registry): a(...) sends one
// feedback message. The stand-in keeps the messages in the app's file feedback.txt, one a line.
package com.dianxinos.dxservice.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class a {
    public static boolean a(Context context, String pkg, String version, String message, Object extra) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "feedback.txt"), true)) {
            out.write((pkg + " " + version + ": " + message.replace('\n', ' ') + "\n").getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
