package app.filetask;

import com.elderix.sdk.util.Logger;

import java.lang.reflect.Constructor;

public class CustomEventLoader {
    /**
     * Loads sdkPackage + "." + clsName, for example "com.torrobex.sdk" plus the placement, as a
     * subclass of request, using its public no-argument constructor. It returns null for any null
     * argument and for a missing class, a wrong type or a constructor failure.
     */
    public static Object create(Class request, String sdkPackage, String clsName) {
        try {
            if (request == null || sdkPackage == null || clsName == null) {
                return null;
            }

            Class<?> clz = Class.forName(sdkPackage + "." + clsName)
                    .asSubclass(request);
            Constructor<?> cons = clz.getConstructor();
            cons.setAccessible(true);
            return cons.newInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }
}
