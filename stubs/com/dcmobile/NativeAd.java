// Stand-in for the native-ad SDK's public ad type (the SDK is not served by any registry).
package com.dcmobile;

public interface NativeAd {
    int getAdChannelType();
}
