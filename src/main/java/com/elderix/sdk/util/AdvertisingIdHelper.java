/*
 * Looks up the device's advertising ID and limit-ad-tracking flag. When Google Play Services
 * reports itself available, it reaches the library's client by reflection. Otherwise it binds the
 * ad-identifier service directly and talks to it over Binder through a small hand-written proxy.
 * getAdvertisingInfo does the blocking work and must run off the main thread, while
 * fetchAdvertisingInfoAsync runs it on a new thread and hands the result to a callback. The bind
 * callback passes its binder to the waiting worker through a one-slot queue. When themisMode is
 * false, the ID is left null and only the tracking flag comes back.
 */
package com.elderix.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elderix.sdk.scheduler.EventDispatcher;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdHelper {
    /**
     * Immutable pair of an ID, which may be null, and the limit-ad-tracking flag.
     */
    public static class AdInfo {
        private final String id;
        private final boolean limitAdTracking;

        public AdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return this.id;
        }

        public boolean isLimitAdTracking() {
            return this.limitAdTracking;
        }
    }

    /**
     * Turns the asynchronous bind callback into a blocking call: onServiceConnected puts the
     * binder into a queue and takeBinder waits until it is there.
     */
    private static final class AdServiceConnection implements ServiceConnection {
        /**
         * Set by the first takeBinder call, so one connection hands out its binder only once.
         */
        boolean connected;
        private final LinkedBlockingQueue<IBinder> binderQueue;

        private AdServiceConnection() {
            this.connected = false;
            // Capacity 1, since one binder is expected per bind; a second put would block the
            // delivering thread until the first is taken.
            this.binderQueue = new LinkedBlockingQueue<>(1);
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * A second call on the same connection throws IllegalStateException. The first call blocks
         * with no timeout until onServiceConnected has delivered a binder.
         */
        public IBinder takeBinder() throws InterruptedException {
            if (this.connected) {
                throw new IllegalStateException();
            }
            this.connected = true;
            return this.binderQueue.take();
        }
    }

    /**
     * Each call writes the interface token and its arguments into a parcel, transacts
     * synchronously, rethrows any remote exception through readException, then reads the reply.
     */
    private static final class AdIdServiceProxy implements IInterface {
        private IBinder binder;

        public AdIdServiceProxy(IBinder defaultInstance) {
            this.binder = defaultInstance;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The service checks this descriptor before it reads any arguments, so it must
                // match the remote interface exactly.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Sends the boolean as 1 or 0 and turns the reply int back into a boolean, where any
         * nonzero value means true.
         */
        public boolean queryLimitAdTracking(boolean flag) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(flag ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                boolean limitAdTracking = reply.readInt() != 0;
                // Parcels are recycled on both the success and the failure path, so neither is
                // left out of the pool.
                reply.recycle();
                data.recycle();
                return limitAdTracking;
            } catch (Throwable th) {
                reply.recycle();
                data.recycle();
                throw th;
            }
        }
    }

    public interface AdInfoCallback {
        void onAdInfo(String advertisingId, boolean limitAdTracking);
    }

    /**
     * Reflection keeps the Play Services library optional at build time. A result of 0 counts as
     * available, and a missing class or method, a null result or any other exception gives false.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            Object o = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil")
                    .getMethod("isGooglePlayServicesAvailable", Context.class)
                    .invoke(null, context);
            if (o == null) {
                return false;
            }

            return (Integer) o == 0;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Calls a no-argument getId by reflection. Any failure, including a missing method or a
     * non-String result, keeps defaultValue, while a null return is passed through as null.
     */
    private String invokeStringGetter(Object targetObject, String defaultValue) {
        String result = defaultValue;
        try {
            Method getter = targetObject.getClass().getMethod("getId");
            result = (String) getter.invoke(targetObject);
        } catch (Exception e) {
            // ignore
        }

        return result;
    }

    /**
     * Same pattern for isLimitAdTrackingEnabled, except that a null Boolean also falls back to
     * defaultValue.
     */
    private boolean invokeLimitAdTrackingGetter(Object targetObject, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            Method getter = targetObject.getClass().getMethod("isLimitAdTrackingEnabled");
            Boolean limitAdTracking = (Boolean) getter.invoke(targetObject);
            result = limitAdTracking != null ? limitAdTracking.booleanValue() : defaultValue;
        } catch (Exception e) {
            // ignore
        }

        return result;
    }

    /**
     * Blocking call that returns null when the client class is absent or getAdvertisingIdInfo
     * returns null. Reflection failures on the Play Services path propagate to the caller.
     */
    public AdInfo getAdvertisingInfo(Context context, boolean themisMode) throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        // The direct bind waits for onServiceConnected, which Android delivers on the main thread,
        // so waiting there would never return.
        if (ThreadUtils.isMainThread()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        if (context == null) {
            throw new IllegalStateException("The context can not null");
        }
        try {
            if (isGooglePlayServicesAvailable(context)) {
                String advertisingId = null;
                boolean isLimitAdTracking = false;

                Method advertisingIdClientGetter = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                        .getMethod("getAdvertisingIdInfo", Context.class);
                Object advertisingIdClient = advertisingIdClientGetter.invoke(null, context);
                if (advertisingIdClient != null) {
                    // The ID is read only when themisMode is true; the flag is read either way and
                    // defaults to false.
                    if (themisMode) {
                        advertisingId = invokeStringGetter(advertisingIdClient, null);
                    }

                    isLimitAdTracking = invokeLimitAdTrackingGetter(advertisingIdClient, false);
                }

                return advertisingIdClient != null ? new AdInfo(advertisingId, isLimitAdTracking) : null;
            } else {
                Logger.logWarning("The App can not use Goole Play Services library");
                // Fallback when Play Services reports itself unavailable. Failures here arrive as
                // exceptions rather than as null.
                AdInfo boundInfo = bindAdInfoFromPlayStore(context);
                return themisMode ? boundInfo : new AdInfo(null, boundInfo.isLimitAdTracking());
            }
        } catch (ClassNotFoundException e) {
            Logger.logWarning("Can not found Goole Play Services class : com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return null;
        } catch (Exception e) {
            throw e;
        } catch (Error e) {
            throw e;
        }
    }

    /**
     * Returns at once without starting a thread when callback is null. The callback runs on the
     * new worker thread, and a null result is reported as (null, false). Any Throwable, including
     * one thrown by the callback, goes to ErrorReporter with the dispatcher.
     */
    public void fetchAdvertisingInfoAsync(final Context context, final boolean themisMode, final AdInfoCallback callback,
            final EventDispatcher dispatcher) {
        if (callback == null) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    AdvertisingIdHelper advertisingIdHelper = new AdvertisingIdHelper();
                    AdInfo adInfo = advertisingIdHelper.getAdvertisingInfo(context, themisMode);
                    if (adInfo != null) {
                        callback.onAdInfo(adInfo.getId(), adInfo.isLimitAdTracking());
                    } else {
                        callback.onAdInfo(null, false);
                    }
                } catch (Throwable t) {
                    ErrorReporter.reportError(dispatcher, t);
                }
            }
        });

        thread.start();
    }

    /**
     * getPackageInfo throws when the Play Store package is missing, and that exception is rethrown
     * unchanged. If bindService returns false, an IOException is thrown instead.
     */
    private static AdInfo bindAdInfoFromPlayStore(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            AdServiceConnection connection = new AdServiceConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            // BIND_AUTO_CREATE starts the service if needed.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    AdIdServiceProxy adIdServiceProxy = new AdIdServiceProxy(connection.takeBinder());
                    // The ID is fetched before the flag, and the flag query is sent true as its
                    // argument.
                    return new AdInfo(adIdServiceProxy.getAdvertisingId(), adIdServiceProxy.queryLimitAdTracking(true));
                } catch (Exception exception) {
                    throw exception;
                } finally {
                    // Runs after both remote calls whether they succeed or throw, so a successful
                    // bind is always released.
                    context.unbindService(connection);
                }
            } else {
                throw new IOException("Google Play connection failed");
            }
        } catch (Throwable t) {
            // checked exceptions are passed on without being declared
            throw sneakyThrow(t);
        }
    }

    /**
     * Lets any Throwable, checked or not, escape without being declared. The cast to T is
     * unchecked and erased, and at the call site T is inferred as RuntimeException. Callers write
     * "throw sneakyThrow(t)" so the compiler sees control flow end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
