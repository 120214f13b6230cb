/*
 * Static gateway the editor uses for its host's context, file access, premium state and analytics.
 * configure must run first: it validates a Params builder and copies its values into static
 * fields. Every delegating method afterwards forwards straight to the stored EditorIODelegate or
 * EventReporter, so calling one before configure throws NullPointerException. setPremium can later
 * change the premium flag without going through configure.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.OutputStream;

import org.json.JSONObject;

public class EditorFacade {
    private static Context context;
    private static EventReporter eventReporter;
    private static EditorIODelegate ioDelegate;
    private static boolean premium;
    private static boolean supportPremium;

    /**
     * Builder for configure; the two flags are boxed Booleans, so a setter that was never called
     * leaves null, which can be told apart from false.
     */
    public static final class Params {
        private Context context;
        private EventReporter eventReporter;
        private EditorIODelegate ioDelegate;
        private Boolean premium;
        private Boolean supportPremium;

        public Params setContext(Context context) {
            this.context = context;
            return this;
        }

        public Params setIsSupportPremium(boolean value) {
            this.supportPremium = Boolean.valueOf(value);
            return this;
        }

        public Params setIsPremium(boolean value) {
            this.premium = Boolean.valueOf(value);
            return this;
        }

        public Params setIODelegate(EditorIODelegate delegate) {
            this.ioDelegate = delegate;
            return this;
        }

        public Params setEventReporter(EventReporter reporter) {
            this.eventReporter = reporter;
            return this;
        }
    }

    public interface EditorIODelegate {
        boolean canRename(String path, String title);

        OutputStream openStream(Activity activity, String path);

        String getBaseDir();

        String getPathFromUri(Uri uri);

        boolean hasPermissions(String[] permissions);

        boolean isReadOnly(String path);

        boolean isWritable(String path);

        String[] listFiles(String pathOrUri, String exts);
    }

    public interface EventReporter {
        void flush();

        void reportCode(int code);

        void reportEvent(String key, JSONObject data);

        void setPremium(boolean z);
    }

    /**
     * Checks the fields in a fixed order and throws at the first missing one, so a Params with
     * several gaps reports only the first of context, supportPremium, premium, ioDelegate and
     * eventReporter.
     */
    private static void checkParams(Params params) {
        if (params.context == null) {
            throwMissing("setContext(Context)");
        }
        if (params.supportPremium == null) {
            throwMissing("setIsSupportPremium(boolean)");
        }
        if (params.premium == null) {
            throwMissing("setIsPremium(boolean)");
        }
        if (params.ioDelegate == null) {
            throwMissing("setIODelegate(IEditorIODelegate)");
        }
        if (params.eventReporter == null) {
            throwMissing("setEventReporter(EventReporter)");
        }
    }

    private static void throwMissing(String method) {
        // The message names the setter that must be called with a non-null argument.
        throw new IllegalArgumentException("必须调用 {Params." + method + "} 并且参数不可为空");
    }

    public static void configure(Params params) {
        // Validation runs before any assignment, so a failed configure leaves the previous static
        // state untouched.
        checkParams(params);
        context = params.context;
        supportPremium = params.supportPremium.booleanValue();
        premium = params.premium.booleanValue();
        ioDelegate = params.ioDelegate;
        eventReporter = params.eventReporter;
    }

    public static boolean isSupportPremium() {
        return supportPremium;
    }

    public static boolean isPremium() {
        return premium;
    }

    public static void setPremium(boolean value) {
        // Changes only the local flag; the event reporter is told separately through
        // reportPremium.
        premium = value;
    }

    public static boolean isReadOnly(String path) {
        return ioDelegate.isReadOnly(path);
    }

    public static boolean isWritable(String path) {
        return ioDelegate.isWritable(path);
    }

    public static boolean canRename(String path, String title) {
        return ioDelegate.canRename(path, title);
    }

    public static boolean hasPermissions(String[] permissions) {
        return ioDelegate.hasPermissions(permissions);
    }

    public static OutputStream openOutputStream(Activity activity, String path) {
        return ioDelegate.openStream(activity, path);
    }

    public static String getEditorVersion() {
        return ioDelegate.getBaseDir();
    }

    /**
     * Null until configure runs; EditorActivity.getResources catches the resulting failure and
     * falls back to its own resources.
     */
    public static Context getContext() {
        return context;
    }

    public static void reportPremium(boolean premium) {
        eventReporter.setPremium(premium);
    }

    public static void reportEventCode(int code) {
        eventReporter.reportCode(code);
    }

    /**
     * EditorEvents calls this and catches whatever it throws.
     */
    public static void reportEvent(String key, JSONObject data) {
        eventReporter.reportEvent(key, data);
    }

    public static void flushEvents() {
        eventReporter.flush();
    }

    public static String[] listFiles(String pathOrUri, String exts) {
        return ioDelegate.listFiles(pathOrUri, exts);
    }

    public static String getUriPath(Uri uri) {
        return ioDelegate.getPathFromUri(uri);
    }

    public static void openPremiumPage(Context context, int eventCode) {
        // When premium is supported, the page is started by an implicit intent carrying eventCode
        // as "from". A failed launch is printed and swallowed with no toast. Without support, a
        // toast is shown instead.
        if (isSupportPremium()) {
            try {
                Intent intent = new Intent("com.pelvorix.action.EDITOR_GO_PREMIUM_PAGE");
                intent.putExtra("from", eventCode);
                intent.setFlags(268435456);
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        Toast.makeText(context, ResIds.string.iap_service_disconnected, 0).show();
    }
}
