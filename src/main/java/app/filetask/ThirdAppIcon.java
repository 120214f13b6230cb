/*
 * Loads the config of one promoted app and decides when its icon may be shown and what a tap does.
 * create() starts an AppInfoRequest bound to the new instance, and its parseConfig fills the
 * shared loader. isIconReady checks that the config is valid, the install state, device and store
 * conditions, and whether the icon image is cached. onClick launches the installed app, or else
 * opens a download URL or a store page. Events are logged with the package name. Every method that
 * reads loader.config needs a config that has already been parsed.
 */
package app.filetask;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelvorix.android.pop.SystemInfo;
import com.pelvorix.android.pop.utils.IntentLauncher;
import com.pelvorix.android.statistics.StatisticsManager;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdAppIcon {

    /**
     * Every key is read with getString or getInt, so a missing key throws JSONException. Integer
     * flags count as true only when they equal 1.
     */
    static class AppInfo extends BaseConfig {
        String icon;
        String appName;
        String pkgName;
        String downloadUrl;
        boolean gpOnly;
        String installMessage;
        String referrer;
        boolean functionModule;

        @Override
        public void parseJson(JSONObject json) throws JSONException {
            super.parseJson(json);
            icon = json.getString("icon").trim();
            appName = json.getString("appName").trim();
            pkgName = json.getString("pkgName").trim();
            downloadUrl = json.getString("downloadUrl").trim();
            gpOnly = json.getInt("gpOnly") == 1;
            installMessage = json.getString("installMessage");
            referrer = json.getString("referrer").trim();
            functionModule = json.getInt("isFunctionModule") == 1;
        }

    }

    /**
     * Shared with the request started in create, which fills config and valid.
     */
    private ConfigLoader<AppInfo> loader = new ConfigLoader<AppInfo>(new AppInfo());

    public static class AppInfoRequest extends AdManager {
        ThirdAppIcon owner;

        public AppInfoRequest() {
            super(AdSlot.THIRD_APP_ICON, false);
        }

        AppInfoRequest(ThirdAppIcon owner) {
            super(AdSlot.THIRD_APP_ICON, false);
            this.owner = owner;
        }

        @Override
        protected BaseConfig parseConfig(String json, int ac, boolean ep) {
            // With no owner, a throwaway loader is parsed and the icon is only prefetched. With an
            // owner, its loader is filled.
            ConfigLoader<AppInfo> loader = owner == null ? new ConfigLoader<AppInfo>(new AppInfo())
                    : owner.loader;
            try {
                loader.parse(json);
            } catch (Exception e) {
                // A parse failure is reported and marks the loader invalid. The method returns
                // null in every case.
                onError(e);
                loader.valid = false;
            }
            if (loader.valid && loader.config != null && owner == null) {
                try {
                    String icon = loader.config.icon;
                    ImagePrefetcher.prefetch(loader.config.icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    }

    /**
     * Process-wide cache: -1 unknown, 1 store app installed, 0 not installed. It is filled on the
     * first gpOnly check.
     */
    private static int playStoreInstalled = -1;

    private void launchApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(loader.config.pkgName);
        // Returns without logging when the package has no launch intent.
        if (intent == null) {
            return;
        }
        // NEW_TASK lets a non-activity context start the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        logEvent("thirdapp_icon_start");
    }

    private void downloadOrOpenStore(Context context) {
        try {
            String url = loader.config.downloadUrl;
            // A non-empty download URL is used first. Otherwise the store page opens with the
            // URL-encoded referrer.
            if (url != null && url.length() > 0) {
                IntentLauncher.openUrl(context, url);
                logEvent("thirdapp_icon_download");
            } else {
                String value = URLEncoder.encode(loader.config.referrer);
                IntentLauncher.openMarket(context, loader.config.pkgName, "pname", value, null, true, true);
                logEvent("thirdapp_icon_gomarekt");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged even when opening the URL or store page threw.
        logEvent("thirdapp_icon_dialog");
    }

    /**
     * Only one package is restricted. It is unsupported below SDK 21, and on the listed
     * Build.DEVICE values.
     */
    private boolean isDeviceSupported() {
        if ("com.duapps.recorder".equals(loader.config.pkgName)) {
            if (SystemInfo.getSdkInt() < 21) {
                return false;
            } else {
                String[] badDevices = new String[] {
                        "HWY560-L", "HWY560-U", "hwSCLU-Q", "hwSCC-Q", "hwSCL-Q", "AQ5001"
                };
                for (String model : badDevices) {
                    if (Build.DEVICE.equals(model)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static ThirdAppIcon create() {
        ThirdAppIcon ad = new ThirdAppIcon();
        (new AppInfoRequest(ad)).load();
        return ad;
    }

    public String getIconUrl() {
        return loader.config.icon;
    }

    public void onClick(Context context) {
        if (!IntentLauncher.isInstalled(loader.config.pkgName)) {
            downloadOrOpenStore(context);
        } else {
            launchApp(context);
        }
        logEvent("thirdapp_icon_click");
    }

    void logEvent(String event) {
        StatisticsManager.getInstance().onEvent(event, loader.config.pkgName);
    }

    public boolean isIconReady() {
        // Needs a valid config, an app that is not installed unless it is a function module, and a
        // supported device.
        if ((loader.valid && loader.config != null)
                && (loader.config.functionModule || !IntentLauncher.isInstalled(loader.config.pkgName))
                && isDeviceSupported()) {
            if (loader.config.gpOnly) {
                if (playStoreInstalled == -1) {
                    playStoreInstalled = IntentLauncher.isInstalled("com.android.vending") ? 1 : 0;
                }
                if (playStoreInstalled == 0) {
                    return false;
                }
            }

            // Returns true only once the icon file is in the disk cache. Until then it starts a
            // prefetch and returns false, so a later call can succeed. With no disk cache it
            // returns false.
            DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
            if (diskCache != null) {
                File file = diskCache.get(loader.config.icon);
                if (file != null && file.exists()) {
                    return true;
                }
                ImagePrefetcher.prefetch(loader.config.icon);
            }
        }
        return false;
    }

    public String getAppName() {
        return loader.config.appName;
    }

    public void logShow() {
        logEvent("thirdapp_icon_show");
    }

}
