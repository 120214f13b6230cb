/*
 * Switches the device into Wi-Fi hotspot mode and back again. applyConfiguration turns station
 * Wi-Fi off if it is on or starting, records that in the private "wifi_setting" preferences, and
 * then asks WifiHelper to enable the access point. restoreWifiState closes the access point and
 * turns Wi-Fi back on only when that record exists. Between register and unregister, access-point
 * broadcasts are passed to the StateListener as raw integer states.
 */
package app.filetask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.pelvorix.android.util.WifiHelper;

/**
 * 作为热点的管理类，功能有
 * 1.关闭WiFi及配置WiFi热点信息
 * 2.还原WiFi网络状态至热点开启前
 * 3.接收AccessPoint的状态变化提醒
 */
public class HotspotManager {
    private final Context context;
    private StateListener listener;
    private WifiManager wifiManager;
    // 虚拟AP的状态改变接收过滤器
    private IntentFilter filter;
    private SharedPreferences prefs;

    /**
     * 虚拟AP的状态变化广播接收器
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                // 14: access point failed
                int state = intent.getIntExtra("wifi_state", 14);
                listener.onStateChanged(state);
            }
        }
    };

    public HotspotManager(Context context, StateListener listener) {
        this.context = context;
        this.listener = listener;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        prefs = context.getSharedPreferences("wifi_setting", Context.MODE_PRIVATE);
        filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
    }

    public void register() {
        context.registerReceiver(stateReceiver, filter);
    }

    public boolean applyConfiguration(WifiConfiguration config) {
        int state = wifiManager.getWifiState();
        // 还需考虑到如果WiFi处于启动中的状态
        if (state == WifiManager.WIFI_STATE_ENABLED
                || state == WifiManager.WIFI_STATE_ENABLING) {
            // 开启热点前需要将WiFi关闭
            wifiManager.setWifiEnabled(false);
            SharedPreferences.Editor editor = prefs.edit();
            // Flag 1 is the value restoreWifiState checks for. It is kept in preferences rather
            // than a field, so the restore still happens if a new HotspotManager is built in
            // between.
            editor.putInt("wifi_saved_state", 1);
            editor.apply();
        }
        boolean ret = WifiHelper.setWifiApEnabled(config, true);
        if (ret) {
            // 12: access point enabling
            listener.onStateChanged(12);
        }
        return ret;
    }

    public void unregister() {
        context.unregisterReceiver(stateReceiver);
    }

    public void restoreWifiState() {
        WifiHelper.closeWifiAp();

        // When no flag was ever saved, the default of -1 leaves Wi-Fi off, as it was before the
        // hotspot. Resetting the flag to 0 means a second restore does not turn Wi-Fi on again.
        if (prefs.getInt("wifi_saved_state", -1) == 1) {
            wifiManager.setWifiEnabled(true);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("wifi_saved_state", 0);
            editor.apply();
        }
    }

    public WifiConfiguration getWifiConfiguration() {
        return WifiHelper.getWifiApConfiguration();
    }

    public interface StateListener {
        void onStateChanged(int state);
    }
}
