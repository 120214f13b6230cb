package com.pelvorix.android.pop.app.shortcut;

/**
 * One shortcut file: the name it shows and the location URL it opens.
 */
public class ShortcutFormat {
   public String shortcutName;
   public String targetLocation;
}
