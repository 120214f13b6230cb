package com.pelvorix.android.pop.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.FsEntry;

/**
 * The hidden and the locked paths, kept in the default preferences beside the hidden apps: a key
 * "hidden_path:" or "locked_path:" followed by the path. A rule covers its path and all below it.
 * A mode is the kinds of rule asked about: MODE_HIDDEN, MODE_LOCKED or both.
 */
public class PathRules {
   public static final int MODE_HIDDEN = 1;
   public static final int MODE_LOCKED = 2;

   public static class Rule {
      public final String path;
      public final boolean hidden;
      public final boolean locked;

      Rule(String path, boolean hidden, boolean locked) {
         this.path = path;
         this.hidden = hidden;
         this.locked = locked;
      }

      boolean isOfMode(int mode) {
         return (this.hidden && (mode & MODE_HIDDEN) != 0) || (this.locked && (mode & MODE_LOCKED) != 0);
      }
   }

   /**
    * The rule of the path or of its nearest folder that has one of the mode's kinds; else, when a
    * path below it has one, a rule of neither kind (the path opens, and its listing leaves those
    * out); null if none.
    */
   public static Rule findRule(String path, int mode) {
      Rule own = ownRule(path, mode);
      if (own != null) {
         return own;
      }
      for (String key : prefs().getAll().keySet()) {
         String ruled = key.substring(key.indexOf(':') + 1);
         if (ruled.startsWith(path.endsWith("/") ? path : path + "/") && new Rule(ruled, key.startsWith("hidden_path:"), key.startsWith("locked_path:")).isOfMode(mode)) {
            return new Rule(trim(path), false, false);
         }
      }
      return null;
   }

   private static Rule ownRule(String path, int mode) {
      SharedPreferences prefs = prefs();
      for (String each = trim(path); each != null && each.length() > 0; each = parent(each)) {
         Rule rule = new Rule(each, prefs.contains("hidden_path:" + each), prefs.contains("locked_path:" + each));
         if (rule.isOfMode(mode)) {
            return rule;
         }
      }
      return null;
   }

   private static SharedPreferences prefs() {
      return PreferenceManager.getDefaultSharedPreferences(FexApplication.getInstance());
   }

   // Whether the entry, in the rule's path, lies at or below a path with a rule of the mode.
   public static boolean matches(Rule rule, FsEntry entry, int mode) {
      return ownRule(entry.getPath(), mode) != null;
   }

   private static String trim(String path) {
      return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
   }

   private static String parent(String path) {
      int slash = path.lastIndexOf('/');
      return slash > 0 ? path.substring(0, slash) : null;
   }
}
