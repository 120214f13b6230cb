/*
 * Fixed catalogue of editor themes, each pairing a display name with an ace theme path.
 */
package app.filetask;

public class EditorThemes {
    public static EditorTheme[] themes = new EditorTheme[]{new EditorTheme("Chrome", "ace/theme/chrome", false, false), new EditorTheme("Tomorrow Night", "ace/theme/tomorrow_night", true, false), new EditorTheme("GitHub", "ace/theme/github", false, true), new EditorTheme("XCode", "ace/theme/xcode", false, true)};

    public static class EditorTheme {
        /**
         * dark and light are independent flags, and Chrome sets neither; EditorActivity picks the
         * dark style only for a theme with dark set, which here is Tomorrow Night.
         */
        public final boolean dark;
        public final boolean light;
        public final String name;
        public final String path;

        public EditorTheme(String name, String path, boolean dark, boolean light) {
            this.name = name;
            this.path = path;
            this.dark = dark;
            this.light = light;
        }
    }
}
