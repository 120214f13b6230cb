package com.elderix.sdk;

import android.content.Context;

import com.elderix.sdk.action.MacroMap;
import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.cache.CacheStore2;
import com.elderix.sdk.cache.ConsentManager;
import com.elderix.sdk.scheduler.EventDispatcher;

import app.filetask.DataSource;

import java.lang.reflect.Proxy;
import java.util.concurrent.Executors;

import org.robolectric.RuntimeEnvironment;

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
        return new CacheStore(context, bus, 0, new CacheStore2(context.getFilesDir() + "/"), consent);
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
                        case "getNetworkType": return com.elderix.sdk.event.NetworkInfo2.WIFI;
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
}
