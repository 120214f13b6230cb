package app.filetask;

/**
 * A panel item that opens an app or an app-like entry (shortcut, favorite app, gift box).
 */
public interface LauncherItem extends ContentItem {
}
