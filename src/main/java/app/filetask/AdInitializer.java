package app.filetask;

import android.content.Context;

public class AdInitializer {

    private static AdInitializer instance;

    private static void prepare(Context context) {
    }

    public AdInitializer(Context context) {
    }

    public static void recordStat(Context context, int code, String msg) {
        SearchSettingsListener.getInstance(context).onSearchStatus(code, msg);
    }

    public static void init(Context context, String appChannel, String appKey) {
        // The instance is created once, holding the application context. Later calls skip this
        // step and rerun only the steps below.
        synchronized (AdInitializer.class) {
            if (instance == null) {
                instance = new AdInitializer(context.getApplicationContext());
            }
        }

        prepare(context);
        // The channel and app key are written on every call, so the last init wins.
        initChannel(context, appChannel);
        loadConfig(context, appKey);
    }

    public static void onEvent(String event) {
        SearchEventTracker.track(event);
    }

    public static void loadConfig(Context context, String appKey) {
        PrefsStore.setAppKey(context, appKey);
    }

    public static void initChannel(Context context, String appChannel) {
        PrefsStore.setChannel(context, appChannel);
    }
}
