package com.pelvorix.android.util;

import com.pelvorix.android.pop.PopConstants;
import com.pelvorix.android.pop.app.shortcut.ShortcutFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Shortcuts are small files in the shortcut folder, one a shortcut, named as the shortcut is and
 * holding the location URL that it opens.
 */
public class ShortcutUtils {
   private static final String KEY_LOCATION = "location";

   public static File getShortcutDir() {
      File dir = new File(PopConstants.SHORTCUT_DIR);
      dir.mkdirs();
      return dir;
   }

   public static void createShortcut(String name, String location) throws IOException {
      ShortcutFormat format = new ShortcutFormat();
      format.shortcutName = name;
      format.targetLocation = location;
      writeShortcut(format, new File(getShortcutDir(), name));
   }

   public static ShortcutFormat readShortcut(File file) throws IOException {
      Properties props = new Properties();
      InputStream in = new FileInputStream(file);
      try {
         props.load(in);
      } finally {
         in.close();
      }
      ShortcutFormat format = new ShortcutFormat();
      format.shortcutName = file.getName();
      format.targetLocation = props.getProperty(KEY_LOCATION);
      return format;
   }

   public static void writeShortcut(ShortcutFormat format, File file) throws IOException {
      Properties props = new Properties();
      props.setProperty(KEY_LOCATION, format.targetLocation);
      OutputStream out = new FileOutputStream(file);
      try {
         props.store(out, format.shortcutName);
      } finally {
         out.close();
      }
   }
}
