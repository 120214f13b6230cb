/*
 * Talks to a permission manager service in the app's own package, binding once per request. Each
 * method binds with an intent for the "ESPermMgrService" action limited to this package, wraps the
 * returned binder in a PermMgrService proxy, makes its remote calls and unbinds. queryAsync and
 * waitForPermission do their remote work on a new thread and deliver results through
 * StringUtils.post. grant and revoke call the service directly from the connection callback and
 * report nothing back.
 */
package app.filetask;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.StringUtils;

public class PermMgrClient {
    /**
     * Receives the query string, or null when the remote call fails.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    /**
     * Always returns null at once; the answer arrives only through the callback after the service
     * connects, and if it never connects the callback never runs.
     */
    public static String queryAsync(final String packageName, String permission, final ResultCallback callback) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                // Kept so the worker thread can unbind this same connection once its call is done.
                final ServiceConnection conn = this;
                new Thread() {
                    @Override
                    public void run() {
                        PermMgrService.Stub.Proxy service = new PermMgrService.Stub.Proxy(binder);
                        String value = null;
                        try {
                            // Runs on a worker thread so the main thread is not blocked while
                            // this remote call is in progress.
                            value = service.query(packageName, permission);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // Unbinds whether or not the query succeeded, before the result is handed
                        // on.
                        FexApplication.getInstance().unbindService(conn);
                        final String result = value;
                        StringUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    }
                }.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running; setPackage keeps the action
        // from resolving to another app.
        FexApplication.getInstance().bindService(new Intent("ESPermMgrService").setPackage(FexApplication.getInstance().getPackageName()), connection, Context.BIND_AUTO_CREATE);
        return null;
    }

    /**
     * Receives whether the service ended up ready.
     */
    public interface BoolCallback {

        void onResult(boolean isSuccess);
    }

    /**
     * Polls the service until it is ready or settles in a failed state, then reports through the
     * callback; the finally block unbinds the connection on every path.
     */
    public static void waitForPermission(final BoolCallback callback) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                final ServiceConnection conn = this;
                new Thread() {
                    @Override
                    public void run() {
                        PermMgrService.Stub.Proxy service = new PermMgrService.Stub.Proxy(binder);
                        try {
                            final boolean ready = service.isServiceReady();
                            // A service that is already ready is reported as true without its
                            // state being read or changed.
                            if (ready) {
                                StringUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(ready);
                                    }
                                });
                                return;
                            }
                            int state = service.getState();
                            // Only in state 0 or the disabled state is the service switched and polled until it settles
                            if (state == 0 || state == PermMgrService.OP_STATE_DISABLED) {
                                service.setEnabled(true);
                                // Polls every 50 ms: the setting state keeps polling, disabled or
                                // error ends the loop, and enabled moves on to the readiness wait;
                                // any other value, 0 included, polls again, and an interrupted
                                // sleep is swallowed.
                                while (true) {
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                    }
                                    state = service.getState();
                                    if (state == PermMgrService.OP_STATE_SETTING) {
                                        continue;
                                    } else if (state == PermMgrService.OP_STATE_DISABLED) {
                                        break;
                                    } else if (state == PermMgrService.OP_STATE_ERROR) {
                                        break;
                                    } else if (state == PermMgrService.OP_STATE_ENABLED) {
                                        // wait up to 20 * 100 ms for the service to become ready
                                        for (int i = 0; i < 20; i++) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                            }
                                            if (service.isServiceReady()) {
                                                break;
                                            }
                                        }
                                        // Leaves the loop after the readiness wait whether or not
                                        // the service became ready; the final check below decides.
                                        break;
                                    }
                                }
                            }
                            boolean result;
                            // Disabled or error gives false without asking again; any other state,
                            // including enabled or setting when the loop was never entered, is
                            // decided by a fresh readiness call. For example, an initial state of
                            // 4 skips enabling and yields false.
                            if (state == PermMgrService.OP_STATE_DISABLED || state == PermMgrService.OP_STATE_ERROR) {
                                result = false;
                            } else {
                                result = service.isServiceReady();
                            }
                            final boolean resultFinal = result;
                            StringUtils.post(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onResult(resultFinal);
                                }
                            });
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            // A RemoteException from any of the calls above reports false.
                            callback.onResult(false);
                        } finally {
                            // Also runs after the early return for a service that is already
                            // ready.
                            FexApplication.getInstance().unbindService(conn);
                        }
                    }
                }.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        FexApplication.getInstance().bindService(new Intent("ESPermMgrService").setPackage(FexApplication.getInstance().getPackageName()), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Fire-and-forget: nothing reports whether the grant succeeded, and a RemoteException is only
     * printed.
     */
    public static void grant(final String packageName, final String permission) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                PermMgrService.Stub.Proxy service = new PermMgrService.Stub.Proxy(binder);
                try {
                    // Runs inside onServiceConnected, which Android calls on the main thread, so
                    // this remote call blocks that thread until the service replies.
                    service.grant(packageName, permission);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                FexApplication.getInstance().unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        FexApplication.getInstance().bindService(new Intent("ESPermMgrService").setPackage(FexApplication.getInstance().getPackageName()), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Mirrors grant with a revoke call: no result is reported, and the connection is unbound once
     * the call returns.
     */
    public static void revoke(final String packageName, final String permission) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                PermMgrService.Stub.Proxy service = new PermMgrService.Stub.Proxy(binder);
                try {
                    service.revoke(packageName, permission);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                FexApplication.getInstance().unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        FexApplication.getInstance().bindService(new Intent("ESPermMgrService").setPackage(FexApplication.getInstance().getPackageName()), connection, Context.BIND_AUTO_CREATE);
    }
}
