package com.elderix.sdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.elderix.sdk.action.MacroMap;
import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.cache.FileCache;
import com.elderix.sdk.cache.ConsentManager;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.util.FileUtil;
import com.elderix.sdk.util.StorageManager;
import com.pelvorix.stubs.LoopbackServer;
import com.torrobex.sdk.RequestInfo;

import app.filetask.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Shared set-up of the SDK tests: a settings store on the app's files folder, and the data source
 * the SDK's handlers read, answering from that store.
 */
public class SdkTests {
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static CacheStore store(EventDispatcher bus) {
        Context context = context();
        ConsentManager consent = new ConsentManager(context, bus, context.getSharedPreferences("consent", 0));
        return new CacheStore(context, bus, 0, new FileCache(context.getFilesDir() + "/"), consent);
    }

    /**
     * Values a data source gives: the context, the store's macros and headers, an executor;
     * defaults (null, 0, false) for the rest.
     */
    public static DataSource dataSource(final CacheStore store) {
        return (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class[]{DataSource.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getContext": return store.getContext();
                        case "getMacroMap": return store.getMacroMap();
                        case "getHeaders": return store.getHeaders();
                        case "getExecutor": return Executors.newSingleThreadExecutor();
                        case "getLock": return store;
                        case "getDeviceId": return store.getDeviceId();
                        case "getServingConfig": return store.getServingConfig();
                        case "getTrackingMap": return new java.util.concurrent.ConcurrentHashMap<String, Boolean>();
                        case "getAudienceTags": return store.getActiveTags();
                        case "getCrystalId": return store.getCrystalId();
                        case "getNetworkType": return com.elderix.sdk.event.NetworkType.WIFI;
                        default:
                            Class<?> type = method.getReturnType();
                            if (!type.isPrimitive() || type == void.class) {
                                return null;
                            }
                            return type == boolean.class ? (Object) Boolean.FALSE : type == int.class ? (Object) 0
                                    : type == long.class ? (Object) 0L : (Object) 0.0;
                    }
                });
    }

    public static MacroMap macros(CacheStore store) {
        return store.getMacroMap();
    }
    /**
     * Serves from root, on the server: a serving config, the placement groups (groups: the
     * placement config's "groups" array) and an ad source for this install's user group whose one
     * provider's script pushes an ad list of ad (script syntax; "%s" stands for its "image"
     * asset, a 2x2 PNG the server also serves). Starts the SDK anew on it and preloads placement
     * until the SDK reports the ad ready.
     */
    public static SdkManager startOnAd(LoopbackServer server, File root, String groups, String ad, String placement)
            throws Exception {
        String base = server.getBaseUrl();
        // The ad source config is served per user group: the group this install drew.
        int group = store(new EventDispatcher()).getUserGroup();
        write(root, "api/1/geoinfo", "{\"geo_group\": \"tw\", \"geo_id\": 7}");
        write(root, "1/index", "{\"version\": 3, \"pacing\": {}, \"ad_source_token\": \"" + base + "/src\","
                + " \"page_hit\": {\"url\": \"" + base + "/ph\"}}");
        write(root, "ph", "{\"updated_time\": 1, \"groups\": " + groups + "}");
        write(root, "src/" + context().getPackageName() + "/" + group, "{\"providers\": [{\"id\": 5,"
                + " \"type\": \"ADLIST\", \"url\": \"" + base + "/list.js\", \"updated_time\": 1}]}");
        try (FileOutputStream png = new FileOutputStream(new File(root, "ad.png"))) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        String image = "{type: 'IMAGE', updated_time: 1, size: " + new File(root, "ad.png").length()
                + ", width: 2, height: 2, url: '" + base + "/ad.png'}";
        write(root, "list.js", new JSONObject().put("script", "function getAdListTag(p) {"
                + " host('emit', {type: 'UPDATE_AD_LIST', adlist: {count: 1, items: [" + String.format(ad, image) + "]}});"
                + " host('emit', {type: 'READY'}); }").toString());
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // room for the ad's files
        AppConfig.setServer(base);
        resetSdk(); // an earlier test may have left one
        SdkManager sdk = SdkManager.getInstance(context());
        RequestInfo request = new RequestInfo();
        request.setPlacement(placement);
        for (int i = 0; i < 300 && !sdk.hasAdsForRequest(request); i++) {
            if (sdk.isInitialized() && i % 20 == 0) {
                sdk.preloadRequests(new RequestInfo[]{request}, 0);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return sdk;
    }

    /**
     * Forgets the SDK and its storage folder (an earlier test's application's, where the SDK keeps
     * the config it fetched).
     */
    public static void resetSdk() throws Exception {
        for (Class<?> type : new Class<?>[]{SdkManager.class, StorageManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static void write(File root, String path, String content) {
        new File(root, path).getParentFile().mkdirs();
        FileUtil.writeFile(new File(root, path).getPath(), content);
    }
}
