// Stand-in for the native-ad SDK's media-view callback (the SDK is not served by any registry).
package com.dcmobile;

/**
 * a() is a tap on the media view.
 */
public interface d {
    void a();
}
