package app.filetask;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelvorix.android.pop.R;

/**
 * The device's Wi-Fi as the connect dialog uses it: an access point's name, security and state,
 * and joining a network.
 */
public class WifiUtil {
    private final WifiManager wifiManager;

    public WifiUtil(Context context) {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // Saves the network and switches to it.
    public boolean connect(WifiConfiguration config) {
        config.networkId = this.wifiManager.addNetwork(config);
        return config.networkId != -1 && this.wifiManager.enableNetwork(config.networkId, true);
    }

    // The name as the user knows it, without the quotes a configured SSID carries.
    public static String toDisplaySsid(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * One network in range. Security: 0 open, 1 WEP, 2 WPA/WPA2 PSK, 3 802.1x; PSK type: 1 WPA,
     * 2 WPA2, 3 both, 0 for other networks and -1 for 802.1x, which the dialog cannot join.
     */
    public static class AccessPoint {
        private final String ssid;
        private final String capabilities;
        private final WifiInfo wifiInfo;
        private final NetworkInfo.DetailedState state;

        // wifiInfo and state are those of the current connection when it is to this network.
        public AccessPoint(ScanResult result, WifiInfo wifiInfo, NetworkInfo.DetailedState state) {
            this.ssid = result.SSID;
            this.capabilities = result.capabilities == null ? "" : result.capabilities;
            this.wifiInfo = wifiInfo;
            this.state = state;
        }

        public static String toConfigSsid(String ssid) {
            return '"' + ssid + '"';
        }

        public String getSsid() {
            return this.ssid;
        }

        public int getSecurity() {
            if (this.capabilities.contains("EAP")) {
                return 3;
            } else if (this.capabilities.contains("PSK")) {
                return 2;
            }
            return this.capabilities.contains("WEP") ? 1 : 0;
        }

        public int getPskType() {
            if (this.getSecurity() == 3) {
                return -1;
            }
            boolean wpa = this.capabilities.contains("WPA-PSK");
            boolean wpa2 = this.capabilities.contains("WPA2-PSK");
            return wpa && wpa2 ? 3 : wpa2 ? 2 : wpa ? 1 : 0;
        }

        public NetworkInfo.DetailedState getState() {
            return this.state;
        }

        public WifiInfo getWifiInfo() {
            return this.wifiInfo;
        }
    }

    public static class WifiStateText {
        public static String getText(Context context, NetworkInfo.DetailedState state) {
            String[] texts = context.getResources().getStringArray(R.array.wifi_status);
            return state.ordinal() < texts.length ? texts[state.ordinal()] : state.name();
        }
    }
}
