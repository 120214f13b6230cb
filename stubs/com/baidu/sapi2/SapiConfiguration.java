// Stand-in for the cloud vendor's account SDK (com.baidu.sapi2, not served): its client settings.
package com.baidu.sapi2;

public class SapiConfiguration {
}
