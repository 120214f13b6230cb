// Stand-in for the native-ad SDK's load callback (the SDK is not served by any registry).
package com.dcmobile;

/**
 * a(e) the ad has loaded, a(e, a) the load failed, b(e) the ad was clicked.
 */
public interface c {
    void a(e loader);

    void a(e loader, a error);

    void b(e loader);
}
