// Stand-in for the native-ad SDK's click callback (the SDK is not served by any registry).
package com.dcmobile;

/**
 * a() is a click on the registered view, a(f) a loaded ad, a(a) an error.
 */
public interface b {
    void a();

    void a(f ad);

    void a(a error);
}
