/*
 * Lists the syntax modes the editor offers as pairs of display name and ace mode path, and answers
 * whether a file extension is in a separate lowercase list. The two tables are independent, and
 * isSupportedExtension reads only the extension list.
 */
package app.filetask;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class SyntaxModes {
    /**
     * Every entry is lowercase, which the lowercasing in isSupportedExtension depends on; a
     * mixed-case entry here could never match.
     */
    private static List<String> extensions = Arrays.asList(new String[]{"kotlin", "kt", "kts", "markdown", "md", "matlab", "smali", "svg", "swift"});
    /**
     * Six entries set special: Kotlin, Markdown, MATLAB, Smali, SVG and Swift. The rest use the
     * two-argument constructor, which leaves special false.
     */
    public static EditorMode[] modes = new EditorMode[]{new EditorMode("C and C++", "ace/mode/c_cpp"), new EditorMode("C#", "ace/mode/csharp"), new EditorMode("CSS", "ace/mode/css"), new EditorMode("Go", "ace/mode/golang"), new EditorMode("Groovy", "ace/mode/groovy"), new EditorMode("haXe", "ace/mode/haxe"), new EditorMode("HTML", "ace/mode/html"), new EditorMode("HTML (Elixir)", "ace/mode/html_elixir"), new EditorMode("HTML (Ruby)", "ace/mode/html_ruby"), new EditorMode("INI", "ace/mode/ini"), new EditorMode("Java", "ace/mode/java"), new EditorMode("JavaScript", "ace/mode/javascript"), new EditorMode("JSON", "ace/mode/json"), new EditorMode("JSP", "ace/mode/jsp"), new EditorMode("Kotlin", "ace/mode/kotlin", true), new EditorMode("Makefile", "ace/mode/makefile"), new EditorMode("Markdown", "ace/mode/markdown", true), new EditorMode("MATLAB", "ace/mode/matlab", true), new EditorMode("MySQL", "ace/mode/mysql"), new EditorMode("Objective-C", "ace/mode/objectivec"), new EditorMode("Pascal", "ace/mode/pascal"), new EditorMode("Perl", "ace/mode/perl"), new EditorMode("PHP", "ace/mode/php"), new EditorMode("Python", "ace/mode/python"), new EditorMode("Ruby", "ace/mode/ruby"), new EditorMode("ShellScript", "ace/mode/shellscript"), new EditorMode("Smali", "ace/mode/smali", true), new EditorMode("SQL", "ace/mode/sql"), new EditorMode("SVG", "ace/mode/svg", true), new EditorMode("Swift", "ace/mode/swift", true), new EditorMode("Text", "ace/mode/text"), new EditorMode("VBScript", "ace/mode/vbscript"), new EditorMode("XML", "ace/mode/xml")};

    public static class EditorMode {
        public final String name;
        public final String path;
        public final boolean special;

        public EditorMode(String name, String path) {
            this.name = name;
            this.path = path;
            this.special = false;
        }

        public EditorMode(String name, String path, boolean special) {
            this.name = name;
            this.path = path;
            this.special = special;
        }
    }

    public static boolean isSupportedExtension(String extension) {
        // TextUtils.isEmpty makes both null and "" return false before toLowerCase could throw on
        // null.
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        // Case in the input is ignored: "MD" becomes "md" and matches, while "java" is not listed
        // and returns false.
        return extensions.contains(extension.toLowerCase());
    }
}
