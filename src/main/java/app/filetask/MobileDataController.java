/*
 * Reads and toggles the mobile-data switch through ConnectivityManager methods that are looked up
 * by reflection once, at class load. If a lookup throws, that method and any method not yet looked
 * up stay null, and the matching call returns false without touching the system. Reflection errors
 * during a call are swallowed and also reported as false.
 */
package app.filetask;

import android.net.ConnectivityManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 提供用于设置：移动数据网络switch的类
 */
public class MobileDataController {
    private static Method getMobileDataMethod;
    private static Method setMobileDataMethod;

    static {
        try {
            // Boolean.TYPE is the primitive boolean class, so getMethod matches a
            // setMobileDataEnabled(boolean) signature rather than one taking Boolean.
            Class<?> cls = Boolean.TYPE;
            getMobileDataMethod = ConnectivityManager.class.getMethod("getMobileDataEnabled");
            setMobileDataMethod = ConnectivityManager.class
                    .getMethod("setMobileDataEnabled", cls);
        } catch (NoSuchMethodException ignore) {
        }
    }

    public static boolean isMobileDataEnabled(ConnectivityManager connectivityManager) {
        if (getMobileDataMethod != null) {
            try {
                // The reflected call returns a boxed Boolean. A real false result looks the same
                // to the caller as the failure path below.
                return (Boolean) getMobileDataMethod.invoke(connectivityManager);
            } catch (IllegalAccessException ignore) {
            } catch (InvocationTargetException ignore) {
            }
        }
        return false;
    }

    public static boolean setMobileDataEnabled(ConnectivityManager connectivityManager,
                                               boolean enabled) {
        if (setMobileDataMethod != null) {
            try {
                setMobileDataMethod.invoke(connectivityManager, enabled);
                // True means only that the call returned without an exception; the new state is
                // not read back.
                return true;
            } catch (IllegalAccessException ignore) {

            } catch (InvocationTargetException ignore) {
            }
        }
        return false;
    }
}
